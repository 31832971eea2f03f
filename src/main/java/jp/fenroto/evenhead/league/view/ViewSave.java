package jp.fenroto.evenhead.league.view;

import java.io.Serializable;

/**
 * ビュー保存クラス
 * 必要な情報を保持し、必要に応じてビューを再生成する
 */
public interface ViewSave extends Serializable {
    /**
     * ビューを再生成する
     *
     * @param parent 親アクティビティ
     */
    LeagueView regenerate(LeagueActivity parent);
}
