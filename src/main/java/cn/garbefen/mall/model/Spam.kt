/*
 * Wraps a single string of words in a data class that compares by value.
 */
package cn.garbefen.mall.model

data class Spam(val words: String)
