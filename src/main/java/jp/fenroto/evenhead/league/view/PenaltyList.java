/*
 * Wraps the penalty ArrayList as one Serializable for Bundle and Intent extras, holding the same
 * list.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;
import java.util.ArrayList;

class PenaltyList implements Serializable {

    private final ArrayList<Penalty> m_penalty;

    PenaltyList(ArrayList<Penalty> penalty) {
        m_penalty = penalty;
    }

    ArrayList<Penalty> getPenaltyList() {
        return m_penalty;
    }
}
