// Stand-in for AndroidSwipeLayout's SimpleSwipeListener: a SwipeListener whose callbacks do nothing,
// for subclasses to override the ones they need.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
