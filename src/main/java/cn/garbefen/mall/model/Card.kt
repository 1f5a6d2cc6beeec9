/*
 * Holds a bank code, name, number and phone, with no defaults.
 */
package cn.garbefen.mall.model

data class Card(val bank: Int, val name: String, val number: String, val phone: String)
