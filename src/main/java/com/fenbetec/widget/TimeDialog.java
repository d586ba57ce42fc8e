/*
 * Shows a themed dialog with one wheel of three fixed range labels and reports the selected label
 * to a PrioListener when confirm is pressed. The constructors keep the listener and a pixel size,
 * defaulting to the screen's. onCreate then builds the layout, sizes the wheel container and binds
 * the labels through updateTimes. Each wheel change stores the new index in position. On confirm,
 * onClick reads that index back as a label, calls the listener if one was given and closes the
 * dialog; cancel only closes.
 */
package com.fenbetec.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allatro.startpoint.R;
import com.allatro.startpoint.wheel.widget.OnWheelChangedListener;
import com.allatro.startpoint.wheel.widget.WheelView;

public class TimeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PrioListener lis;
    private int width;
    private String title;
    private int height;
    /**
     * Static because the constructors pass it to the super call, before which instance fields
     * cannot be used.
     */
    private static int theme = R.style.myDialog;
    private LinearLayout date_layout;

    public TimeDialog(Context context, PrioListener listener) {
        super(context, theme);
        this.context = context;
        this.lis = listener;
        // Pixel size of the screen; onCreate uses all of the width and about a third of the height
        // for the wheel area.
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width and height are passed in here; the other constructors take the screen's.
     */
    public TimeDialog(Context context, PrioListener listener, int width, int height, String title) {
        super(context, theme);
        this.context = context;
        this.lis = listener;
        this.width = width;
        this.title = title;
        this.height = height;
    }

    public TimeDialog(Context context, String time) {
        super(context, theme);
        this.context = context;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which search the view tree that this layout
        // creates.
        setContentView(R.layout.install_style_dialog);
        btn_sure = (Button) findViewById(R.id.time_confirm_btn);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.time_cancel_btn);
        btn_cancel.setOnClickListener(this);
        date_layout = (LinearLayout) findViewById(R.id.time_selelct_layout);
        // The wheel area height is height / 3 + 10; a 1280-pixel screen gives 436 pixels.
        LinearLayout.LayoutParams lparams_hours = new LinearLayout.LayoutParams(width, height / 3 + 10);
        date_layout.setLayoutParams(lparams_hours);
        // time
        timeview = (WheelView) findViewById(R.id.time);
        // The three labels the wheel offers, in order; position indexes into this array through
        // the adapter.
        final String items[] = {"3-4", "4-5", "5-6"};
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateTimes(timeview, items);
                    // Nothing else writes position, so confirming without moving the wheel sends
                    // index 0, the label "3-4".
                    position = newValue;

                }
            }

        };
        timeview.addChangingListener(listener);
        updateTimes(timeview, items);
        timeview.setVisibleItems(5);
    }

    private boolean scrolling = false;
    public Button softInfo = null;
    public Button softInfoButton = null;
    /**
     * LocaWheelAdapter is in this same package, so it needs no import, unlike the wheel classes.
     */
    private LocaWheelAdapter<String> time_adapter = null;
    private Button btn_sure = null;
    private Button btn_cancel = null;
    private WheelView timeview = null;
    private int position;

    // Binds a new non-cyclic adapter over the given items to the wheel
    private void updateTimes(WheelView time, String[] items) {
        time_adapter = new LocaWheelAdapter<String>(items);
        timeview.setAdapter(time_adapter);
        timeview.setCyclic(false);
    }

    // 点击接口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_confirm_btn:
                if (lis != null) { // a dialog built without a listener only closes
                    // Turns the stored index back into its label through the adapter bound most
                    // recently by updateTimes.
                    lis.refreshTimeUI(time_adapter.getItem(position));
                }
                this.dismiss();
                break;
            case R.id.time_cancel_btn:
                this.dismiss();
                break;
        }
    }

    public interface PrioListener {
        void refreshTimeUI(String time);
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
