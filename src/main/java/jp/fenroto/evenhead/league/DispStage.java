/*
 * Selects the part of a season a view covers: either everything, or one zero-based stage spanning
 * a fixed count of meetings per opponent. isDispStage tests a count against that span, and
 * toString labels it with the stage shown one-based.
 */
package jp.fenroto.evenhead.league;

import java.io.Serializable;
import java.util.Locale;

/**
 * 表示スッテージクラス
 */
public class DispStage implements Serializable
{
	private int m_vs_num;
	private int m_stage;
	private final boolean m_is_all;

	/**
	 * コンストラクタ
	 */
	public DispStage()
	{
		m_is_all = true;
	}

	/**
	 * コンストラクタ
	 *
	 * @param vs_num 対戦毎数 1,2,...
	 */
	public DispStage(int vs_num, int stage)
	{
		m_is_all = false;
		m_vs_num = vs_num;
		m_stage = stage;
	}

	/**
	 * 比較
	 *
	 * @param ds 比較先
	 * @return 一致した場合true
	 */
	public boolean equals(DispStage ds)
	{
		if(m_is_all)
			return ds.m_is_all;
		else
			return (m_vs_num==ds.m_vs_num && m_stage==ds.m_stage);
	}

	/**
	 * 表示対象か調べる
	 *
	 * @param base_vs_num 基準となる対戦毎数 1,2,...
	 * @return 表示対象の場合はtrue
	 */
	public boolean isDispStage(int base_vs_num)
	{
		if(m_is_all)
			return true;
		else
			return (m_vs_num * m_stage <= base_vs_num) && (base_vs_num < m_vs_num * (m_stage+1));
	}

	public boolean isAll()
	{
		return m_is_all;
	}

	public int getStage()
	{
		return m_stage;
	}

	public int getVsNum()
	{
		return m_vs_num;
	}

	/**
	 * toString
	 *
	 * @return 文字列
	 */
	@Override
	public String toString()
	{
		String ret;
		if(m_is_all)
			ret = "総合";
		else
			ret = String.format(Locale.JAPAN, "%d対戦毎%dステージ", m_vs_num, m_stage+1);
		return ret;
	}
}
