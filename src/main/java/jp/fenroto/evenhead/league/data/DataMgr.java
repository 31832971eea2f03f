/*
 * Loads a league file into the shared Holder and saves the Holder's data back out, reporting load
 * progress through a StateOfProgress bound to the same Holder. load reads the whole stream into
 * memory, checks the three-letter kind and the version, then parses one of three layouts chosen by
 * version, and only after every byte is consumed hands the configuration, groups and games to the
 * Holder along with the file and its SOC flag. save always writes the LGU kind with the current
 * version and delegates the body to LeagueData. The other methods forward to the Holder or notify
 * observers.
 */
package jp.fenroto.evenhead.league.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.common.Subject;
import jp.fenroto.evenhead.league.excep.DataKindErrException;
import jp.fenroto.evenhead.league.excep.FileErrException;
import jp.fenroto.evenhead.league.excep.FileOpenErrException;
import jp.fenroto.evenhead.league.excep.VerErrException;
import jp.fenroto.evenhead.league.holder.ConfLoader;
import jp.fenroto.evenhead.league.holder.GameLoader;
import jp.fenroto.evenhead.league.holder.GroupLoader;
import jp.fenroto.evenhead.league.holder.Holder;
import jp.fenroto.evenhead.league.holder.IdFactory;

/**
 * このクラスがリーグ表／総当たり戦表データの保持を行います。
 */
public class DataMgr extends Subject {
    private final Holder m_holder;
    private final StateOfProgress m_state;

    public DataMgr(Holder holder) {
        m_holder = holder;
        m_state = new StateOfProgress(holder);
    }

    /**
     * ファイル情報と更新状態をクリアします
     */
    public void clear() {
        // Forgets the file and its SOC flag and marks the data as unmodified.
        m_holder.setFile(null,false);
        m_holder.clearModify();
    }

    public void clearTmp() {
        m_holder.clearTmp();
    }

    /**
     * 引数のファイルからリーグ表／総当たり戦表のデータをロードし、ロードした情報を保持します。
     * @param index 進捗状態の識別番号
     * @param contract ロード元のファイル情報
     * @throws FileOpenErrException ファイルを開けない
     * @throws DataKindErrException 指定のデータではない
     * @throws VerErrException 対応していないバージョン
     * @throws FileErrException 記録されているデータがおかしい
     */
    public void load(int index,FileContract contract) throws FileOpenErrException, DataKindErrException, VerErrException, FileErrException {
        ByteBuffer data_buffer;                   // データバッファ
        int        file_size;                    // ファイルサイズ

        // The stream is read to its end, and the number of bytes read is the file size.
        try (InputStream file_input_stream = contract.openInputStream()) {
            // The whole file is buffered so its size is known before parsing; the progress maximum
            // is set to four times that size and then advanced with the buffer position.
            ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
            byte[] read_buffer = new byte[8192];
            int read_size;
            while ((read_size = file_input_stream.read(read_buffer)) != -1) {
                byte_stream.write(read_buffer, 0, read_size);
            }
            file_size = byte_stream.size();
            data_buffer = ByteBuffer.wrap(byte_stream.toByteArray());
            m_state.start(index,file_size * 4);
            data_buffer.order(ByteOrder.BIG_ENDIAN);

            // For an empty file nothing is read, and the file is reported as unopenable.
            if (file_size == 0) {
                throw new FileOpenErrException();
            }
        } catch( IOException e) {
            throw new FileOpenErrException();
        } catch( SecurityException e) {
            throw new FileOpenErrException();
        }

        boolean is_soc = false;       // ファイル種別（ＳＯＣファイルか）

        try {
            // Fewer than three bytes ends as DataKindErrException; LGU and SOC are accepted, and
            // only SOC sets the flag later passed to the Holder.
            String file_head = FileUtil.getFixString(data_buffer,3);   // ファイル種別
            m_state.setValue(index,data_buffer.position());

            if (file_head.equals("LGU")) {
            }
            else if (file_head.equals("SOC")) {
                is_soc = true;
            }
            else {
                throw new DataKindErrException();
            }
        }
        catch( BufferUnderflowException e) {
            throw new DataKindErrException();
        }

        short version, sub_version;   // ファイルバージョン

        try {
            // Main version then sub version, each two bytes big-endian; a main version above 210
            // is refused with the sub version carried in the exception, and a header cut short is
            // a FileErrException.
            version = data_buffer.getShort();
            sub_version = data_buffer.getShort();
            if( version > 210 ) {
                throw new VerErrException(sub_version);
            }
        } catch( BufferUnderflowException e) {
            throw new FileErrException();
        }

        // One IdFactory is shared by all group loads in this file.
        IdFactory id_factory = new IdFactory();
        ArrayList<GroupLoader> group = new ArrayList<GroupLoader>();
        ArrayList<GameLoader> game = new ArrayList<GameLoader>();
        ConfLoader conf_data = null;

        try{
            // Layouts by main version: 200 and later store the configuration, then a group count
            // with the groups, then a game count with the games; 120 to 199 store counts before
            // the configuration and fixed schedules per group; below 120 there is a single group.
            if (version >= 200) {
                conf_data = ConfLoader.load(data_buffer,version);
                m_state.setValue(index,data_buffer.position());
                System.out.println("position = " + data_buffer.position());

                short group_num = data_buffer.getShort();

                for(int i = 0;i < group_num;i++) {
                    group.add(GroupLoader.load(data_buffer,id_factory,version));
                    m_state.setValue(index,data_buffer.position());
                    System.out.println("position = " + data_buffer.position());
                }

                short game_num = data_buffer.getShort();

                for(int i = 0;i < game_num;i++) {
                    // Games in this layout are linked to the groups and configuration already
                    // loaded, so group loading has to finish first.
                    game.add(GameLoader.load(data_buffer,group,conf_data,version));
                    m_state.setValue(index,data_buffer.position());
                    System.out.println("position = " + data_buffer.position());
                }
            }
            else if (version >= 120) {
                // These counts are single signed bytes, so a value above 127 reads as negative and
                // the loop below then runs zero times.
                byte group_num = data_buffer.get();
                byte round_num = data_buffer.get();

                conf_data = ConfLoader.load(data_buffer,version);
                m_state.setValue(index,data_buffer.position());
                System.out.println("position = " + data_buffer.position());

                for(int i = 0;i < group_num;i++) {
                    // グループデータロード
                    GroupLoader load_group = GroupLoader.load(data_buffer,id_factory,version);
                    group.add(load_group);
                    // 通常日程ロード
                    int team_num = load_group.getTeamNum();
                    // A round-robin has team_num - 1 matchdays per round, plus one when the count
                    // is odd so one team can rest; 6 teams and 2 rounds give 10 matchdays of 3
                    // games, and 5 teams and 2 rounds give 10 matchdays of 2 games.
                    final int schedule_num = (team_num - 1 + team_num % 2) * round_num;

                    for(int j = 0;j < schedule_num;j++) {
                        // Each matchday starts with a date: a two-byte year, then a one-byte month
                        // and day; year 0 means the matchday has no date.
                        short year = data_buffer.getShort();
                        int   month = data_buffer.get();
                        byte  day   = data_buffer.get();

                        Calendar date = null;

                        if(year > 0) {
                            if(month < 1 || month > 12) {
                                throw new FileErrException();
                            }
                            date = new GregorianCalendar(year,month - 1,day);
                            // GregorianCalendar is lenient and rolls impossible dates over, so the
                            // fields are read back; day 30 of month 2 becomes a day in month 3 and
                            // is rejected.
                            if(date.get(Calendar.YEAR) != year || date.get(Calendar.MONTH) != month - 1 || date.get(Calendar.DATE) != day) {
                                throw new FileErrException();
                            }
                        }

                        for(int k = 0;k < team_num / 2;k++) {
                            GameLoader load_game;

                            if(year == 0) {
                                load_game = GameLoader.load(data_buffer,load_group,j + 1,conf_data,version);
                            } else {
                                load_game = GameLoader.load(data_buffer,load_group,date,j + 1,conf_data,version);
                            }
                            // In this layout only games that report themselves valid are kept, but
                            // all of them are still read so the buffer stays aligned.
                            if(load_game.isValid()) {game.add(load_game);}
                            m_state.setValue(index,data_buffer.position());
                            System.out.println("position = " + data_buffer.position());
                        }
                    }
                    // The group's penalty data follows its last matchday and is read using the
                    // round count.
                    load_group.load_penalty(data_buffer, round_num, version);
                    m_state.setValue(index,data_buffer.position());
                    System.out.println("position = " + data_buffer.position());
                }
            }
            else {
                // The oldest layout holds one group, with team and round counts, a base year and a
                // base month that must be 1 to 12, all before the configuration.
                byte  team_num = data_buffer.get();
                byte  round_num = data_buffer.get();
                short year = data_buffer.getShort();
                byte  month_base = data_buffer.get();
                if(month_base < 1 || month_base > 12) {
                    throw new FileErrException();
                }

                conf_data = ConfLoader.load(data_buffer,version);
                m_state.setValue(index,data_buffer.position());
                System.out.println("position = " + data_buffer.position());

                GroupLoader load_group = GroupLoader.load(data_buffer,team_num,id_factory,version);
                group.add(load_group);
                m_state.setValue(index,data_buffer.position());
                System.out.println("position = " + data_buffer.position());

                final int schedule_num = (team_num - 1 + team_num % 2) * round_num;

                for (int i = 0; i < schedule_num; i++) {
                    byte  month = data_buffer.get();
                    byte  day   = data_buffer.get();

                    Calendar date = null;

                    // Month 0 marks a matchday without a date; otherwise the date is built and
                    // read back the same way as in the newer layout.
                    if(month > 0) {
                        if(month < month_base) {
                            // 基準月より前の月は翌年として扱う
                            date = new GregorianCalendar(year + 1,month - 1,day);
                            if (date.get(Calendar.YEAR) != year + 1 || date.get(Calendar.MONTH) != month - 1 || date.get(Calendar.DATE) != day) {
                                throw new FileErrException();
                            }
                        } else {
                            date = new GregorianCalendar(year,month - 1,day);
                            if(date.get(Calendar.YEAR) != year || date.get(Calendar.MONTH) != month - 1 || date.get(Calendar.DATE) != day) {
                                throw new FileErrException();
                            }
                        }
                    }

                    for( int j = 0; j < team_num / 2; j++ ) {
                        GameLoader load_game;

                        if(month == 0) {
                            load_game = GameLoader.load(data_buffer,load_group,i + 1,conf_data,version);
                        } else {
                            load_game = GameLoader.load(data_buffer,load_group,date,i + 1,conf_data,version);
                        }

                        // Here every game read is added, with no validity check.
                        game.add(load_game);
                    }
                    m_state.setValue(index,data_buffer.position());
                    System.out.println("position = " + data_buffer.position());
                }

                load_group.load_penalty(data_buffer,round_num,version);
                m_state.setValue(index,data_buffer.position());
                System.out.println("position = " + data_buffer.position());
            }
        } catch (BufferUnderflowException e) {
            throw new FileErrException();
        }

        // Bytes left over after parsing mean the layout didn't match, so the load is rejected
        // before the data is handed over.
        if (data_buffer.position() < file_size) {
            throw new FileErrException();
        }

        // The progress end value counts every team, every game and one more; it becomes the
        // current value, with a maximum of four times it plus one.
        int end = 0;
        for(GroupLoader i : group) {
            end += i.getTeam().size();
        }
        end += 1 + game.size(); 
        m_state.setMaxAndValue(index,end * 4 + 1,end);
        // This method passes data to the Holder only here, after all checks have passed.
        m_holder.setData(conf_data,group,game);
        m_holder.setFile(contract,is_soc);
    }

    public LeagueData createLeagueData(ArrayList<GroupInfo> group_info) {
        return new LeagueData(m_holder,group_info);
    }

    public void setTimeZoneKind(TzKind kind) {
        m_holder.setTimeZoneKind(kind);
    }

    /**
     * 情報が更新されたことを保持（外部がデータを変更したとき用）
     */
    public void setModify() {
        m_holder.setModify();
    }

    public void save(FileContract contract) throws FileOpenErrException, FileErrException {
        DataOutputStream data_output_stream;

        try {
            // A failure to open is a FileOpenErrException; once the stream is open, any write
            // error becomes a FileErrException after the stream is closed.
            OutputStream file_output_stream = contract.openOutputStream();
            data_output_stream = new DataOutputStream(file_output_stream);
        }
        catch( IOException e) {
            throw new FileOpenErrException();
        }

        try {
            // ファイル種別
            data_output_stream.write('L');
            data_output_stream.write('G');
            data_output_stream.write('U');

            // 現行バージョンを書き込む
            data_output_stream.writeShort(210);
            data_output_stream.writeShort(110);

            // データ全体をファイル出力
            LeagueData data = getLeagueData();
            data.save(data_output_stream);
            // Closing inside the try makes a failure in the final flush count as a write error.
            data_output_stream.close();
        }
        catch( IOException e) {
            try {
                data_output_stream.close();
            } catch( IOException close_e) {
                // 書き込みエラーを優先して通知する
            }
            throw new FileErrException();
        }

        // Recorded only after a successful write; the SOC flag is cleared because the file now
        // holds the LGU layout.
        m_holder.setFile(contract,false);
    }

    /**
     * このクラスが保持しているロード／セーブしたファイル情報を返す
     * @return ファイル情報
     */
    public FileContract getFile() {
        return m_holder.getFile();
    }

    public StateOfProgress getStateOfProgress() {
        return m_state;
    }

    /**
     * ＳＯＣファイルからロードしたデータか否か
     */
    public boolean isSocData() {
        return m_holder.isSocdata();
    }

    public boolean isModify() {
        return m_holder.isModify();
    }

    public LeagueData getLeagueData() {
        // Each call builds a new LeagueData over the Holder.
        return new LeagueData(m_holder);
    }

    public TzKind getTimeZoneKind() {
        return m_holder.getTimeZoneKind();
    }

    public void finishChange(boolean auto_reload) {
        // Passes the auto_reload flag, boxed, to the Subject notification.
        notify(Boolean.valueOf(auto_reload));
    }
}
