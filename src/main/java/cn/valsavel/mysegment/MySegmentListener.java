/*
 * Callback contract that receives the index of the newly selected segment.
 */
package cn.valsavel.mysegment;

public abstract class MySegmentListener {
    public abstract void onSegmentChanged(int selectedIndex);
}
