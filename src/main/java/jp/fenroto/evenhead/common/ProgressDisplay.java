package jp.fenroto.evenhead.common;

/**
 * 進捗の表示先. ProgressTask から UI スレッドで呼び出される.
 */
public interface ProgressDisplay {

    /**
     * 進捗を表示する.
     * @param value 現在値
     * @param max 最大値
     * @param message 表示するメッセージ. 無い時は null
     */
    void setProgress(int value, int max, String message);

    /**
     * 進捗表示を閉じる. 処理の終了時とエラー時に呼び出される.
     */
    void closeProgress();
}
