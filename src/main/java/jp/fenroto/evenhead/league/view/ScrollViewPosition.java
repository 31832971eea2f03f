/*
 * Reports a view's size and scroll offsets through four getters.
 */
package jp.fenroto.evenhead.league.view;

public interface ScrollViewPosition
{
    int getSVPWidth();
    int getSVPHeight();
    int getSVPScrollX();
    int getSVPScrollY();
}
// end of file
