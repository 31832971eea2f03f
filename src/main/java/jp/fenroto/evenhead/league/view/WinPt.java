/*
 * Immutable pair of a result label and its point value, as shown in one row of the points list.
 */
package jp.fenroto.evenhead.league.view;

class WinPt {
    private final String m_name;
    private final int m_point;

    WinPt(String name, int point) {
        m_name = name;
        m_point = point;
    }

    public String getName() {
        return m_name;
    }

    int getPoint() {
        return m_point;
    }
}
