package com.quavolio.commerce.control

import android.content.Context
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh holder of one tab's WebView, used as a tag in activity_main.
 */
class CustomSwipeToRefresh(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs)
