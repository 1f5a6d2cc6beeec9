// Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar): the platform RatingBar, which
// holds the rating (five whole stars) and reports its changes.
package com.willy.ratingbar

import android.content.Context
import android.widget.RatingBar

open class BaseRatingBar(context: Context) : RatingBar(context) {
    init {
        numStars = 5
        stepSize = 1f
    }
}
