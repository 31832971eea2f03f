package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.league.R;

/**
 * Dialog for entering a team's name, color and note, with the buttons' actions supplied by the
 * caller. init must be called before showing to fill the fields and set the OK state. Edits set a
 * modified flag, and while it is set, cancelling asks the ShowCancelCheckListener to show a
 * confirmation instead of closing. The flags for a pending scroll, a handled click and an open
 * child dialog are saved with the dialog's state and restored with it.
 */
class TeamDlg extends Dialog {
    private static final String KEY_WHOLE_SCROLL = "whole scroll";
    private static final String KEY_TEAM_COLOR = "team color";
    private static final String KEY_MODIFY = "whether the data has modify";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private CancelCheckDlgFragment.ShowCancelCheckListener m_listener = null;
    private final ScrollView m_sv_whole;
    private final EditText m_edit_name;
    private final Button m_btn_color;
    private final EditText m_edit_note;
    private final Button m_btn_ok;
    private final Button m_btn_cancel;
    private int m_color;
    /**
     * Set by any edit or color change, and it decides whether cancel closes the dialog or asks
     * first.
     */
    private boolean m_is_modify;
    private boolean m_is_clicked = false;
    /**
     * True while a child dialog is open; closeChildDialog is the only thing that clears it.
     */
    private boolean m_is_dlg_opening = false;
    ScrollWhole m_run_scroll_whole = null;

    TeamDlg( Context context ) {
        super( context );
        setContentView( R.layout.team );
        setTitle( "チーム設定" );

        m_sv_whole = (ScrollView)findViewById( R.id.sv_team_whole );
        m_edit_name = (EditText)findViewById( R.id.edit_team_name );
        m_btn_color = (Button)findViewById( R.id.btn_team_color );
        m_edit_note = (EditText)findViewById( R.id.edit_team_note );
        m_btn_ok = (Button)findViewById( R.id.btn_team_ok );
        m_btn_cancel = (Button)findViewById( R.id.btn_team_cancel );

        m_edit_name.addTextChangedListener( new OnEditName() );
        m_edit_note.addTextChangedListener( new OnEditNote() );

        Window window = getWindow();
        // Sets the window to full width and content height after the content view is in place.
        int width = ViewGroup.LayoutParams.FILL_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout( width, height );
    }

    @Override
    public void cancel() {
        if ( m_is_modify && m_listener != null ) {
            // A repeat cancel while the confirmation is open is ignored, so no second confirmation
            // is shown.
            if ( m_is_dlg_opening ) {
                return;
            }
            m_is_dlg_opening = true;
            m_listener.show();
        } else {
            super.cancel();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // If the restored scroll has not run yet, its target is saved instead of the current
        // position.
        if ( m_run_scroll_whole != null ) {
            bundle.putInt( KEY_WHOLE_SCROLL, m_run_scroll_whole.getScrollY() );
        } else {
            bundle.putInt( KEY_WHOLE_SCROLL, m_sv_whole.getScrollY() );
        }
        bundle.putInt( KEY_TEAM_COLOR, m_color );
        bundle.putBoolean( KEY_IS_CLICKED, m_is_clicked );
        bundle.putBoolean( KEY_IS_DLG_OPENING, m_is_dlg_opening );
        bundle.putBoolean( KEY_MODIFY, m_is_modify );
        return bundle;
    }

    @Override
    public void onRestoreInstanceState( Bundle bundle ) {
        super.onRestoreInstanceState( bundle );
        // The scroll is posted to run after layout, the same way as in init-time restores
        // elsewhere.
        m_run_scroll_whole = new ScrollWhole( bundle.getInt( KEY_WHOLE_SCROLL ) );
        m_sv_whole.post( m_run_scroll_whole );
        m_color = bundle.getInt( KEY_TEAM_COLOR );
        // Re-applies the restored color to the color button's tinted layer, exactly as init and
        // setColor do.
        LayerDrawable layer_drawable = (LayerDrawable)m_btn_color.getBackground();
        Drawable drawable = layer_drawable.findDrawableByLayerId( R.id.color_layer );
        DeprecationClass.setColorFilter( drawable, m_color, PorterDuff.Mode.SRC_ATOP );
        layer_drawable.setDrawableByLayerId( R.id.color_layer, drawable );
        DeprecationClass.setBackgroundDrawable( m_btn_color, layer_drawable );
        m_is_clicked = bundle.getBoolean( KEY_IS_CLICKED );
        m_is_dlg_opening = bundle.getBoolean( KEY_IS_DLG_OPENING );
        m_is_modify = bundle.getBoolean( KEY_MODIFY );
    }

    @Override
    protected void onStop() {
        if ( m_run_scroll_whole != null ) {
            m_sv_whole.removeCallbacks( m_run_scroll_whole );
        }
        super.onStop();
    }

    public void init( TeamContents team ) {
        if ( team == null ) {
            m_color = Color.BLACK;
            m_btn_ok.setEnabled( false );
            // A new team starts as modified, so cancelling it always asks first, and OK stays
            // disabled until a name is typed.
            m_is_modify = true;
        } else {
            // Filling the fields fires the text watchers, which set the modified flag, so it is
            // reset to false only afterwards.
            m_edit_name.setText( team.getName() );
            m_color = team.getColor();
            m_edit_note.setText( team.getNote() );
            m_btn_ok.setEnabled( true );
            m_is_modify = false;
        }

        // Tints only the layer with id color_layer in SRC_ATOP mode, then sets the background
        // again so the button shows the new color.
        LayerDrawable layer_drawable = (LayerDrawable)m_btn_color.getBackground();
        Drawable drawable = layer_drawable.findDrawableByLayerId( R.id.color_layer );
        DeprecationClass.setColorFilter( drawable, m_color, PorterDuff.Mode.SRC_ATOP );
        layer_drawable.setDrawableByLayerId( R.id.color_layer, drawable );
        DeprecationClass.setBackgroundDrawable( m_btn_color, layer_drawable );
    }

    void setOnBtnColorListener( View.OnClickListener listener ) {
        m_btn_color.setOnClickListener( listener );
    }

    void setOnOkListener( View.OnClickListener listener ) {
        m_btn_ok.setOnClickListener( listener );
    }

    void setOnCancelClickListener( View.OnClickListener listener ) {
        m_btn_cancel.setOnClickListener( listener );
    }

    void setShowCancelCheckListener( CancelCheckDlgFragment.ShowCancelCheckListener listener ) {
        m_listener = listener;
    }

    void setColor( int color ) {
        m_is_modify = true;

        m_color = color;
        LayerDrawable layer_drawable = (LayerDrawable)m_btn_color.getBackground();
        Drawable drawable = layer_drawable.findDrawableByLayerId( R.id.color_layer );
        DeprecationClass.setColorFilter( drawable, m_color, PorterDuff.Mode.SRC_ATOP );
        layer_drawable.setDrawableByLayerId( R.id.color_layer, drawable );
        DeprecationClass.setBackgroundDrawable( m_btn_color, layer_drawable );
    }

    public String getName() {
        return m_edit_name.getText().toString();
    }

    public int getColor() {
        return m_color;
    }

    String getNote() {
        return m_edit_note.getText().toString();
    }

    boolean isClicked() {
        // Test-and-set: the first call marks a click and returns false, and every later call
        // returns true. This lets a listener act on only one click.
        if ( m_is_clicked ) {
            return true;
        }
        m_is_clicked = true;
        return false;
    }

    boolean isDialogOpening() {
        // Same test-and-set as isClicked, but for opening a child dialog; closeChildDialog resets
        // it.
        if ( m_is_dlg_opening ) {
            return true;
        }
        m_is_dlg_opening = true;
        return false;
    }

    void closeChildDialog() {
        m_is_dlg_opening = false;
    }

    private class OnEditName implements TextWatcher {
        @Override
        public void afterTextChanged( Editable s ) {
            m_is_modify = true;
            // OK is enabled only while the name is not empty.
            m_btn_ok.setEnabled( ( s.toString().isEmpty() == false ) );
        }

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count ) {
        }
    }

    private class OnEditNote implements TextWatcher {
        @Override
        public void afterTextChanged( Editable s ) {
            m_is_modify = true;
        }

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count ) {
        }
    }

    private class ScrollWhole implements Runnable {
        private final int m_dy;

        private ScrollWhole( int dy ) {
            m_dy = dy;
        }

        private int getScrollY() {
            return m_dy;
        }

        @Override
        public void run() {
            // Clears the pending marker before scrolling, so later saves read the live scroll
            // position.
            m_run_scroll_whole = null;
            m_sv_whole.scrollTo( 0, m_dy );
        }
    }
}
