/*
 * Runs one shared 60-second countdown that disables a LoadingButton and shows the seconds left,
 * then re-enables the button with the send-code label. A Timer thread ticks once a second and
 * posts the current count to a Handler, which updates the button. At a count of 0 the timer is
 * cancelled and cleared so that a later call can start a new countdown. The button and context are
 * static, so only the last button passed is updated.
 */
package com.galvenia.mailui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvenia.mailui.R;
import com.galvenia.mailui.widget.LoadingButton;

import java.util.Timer;
import java.util.TimerTask;

public class SmsTimeUtils {
    //计时周期为60s，60s后才可重新发送
    private static int COUNT = 60;
    private static int CURR_COUNT;
    private static Timer countdownTimer;
    private static LoadingButton tvSendCodeBtn;
    private static Context currentContext;


    /**
     * 开启计时
     */
    public static void startCountdown(final Context context, final LoadingButton button) {
        // If a countdown is already running, a call only swaps the target button and context; the
        // count carries on rather than restarting.
        tvSendCodeBtn = button;
        currentContext = context;
        if (countdownTimer == null) {
            CURR_COUNT = COUNT;//必须在创建Timer实例之前对全局变量CURR_COUNT赋值
            //创建定时器
            countdownTimer = new Timer();
            //将定时任务添加到定时器中，采用schedule()方法，设置重复周期
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    //利用Message将要显示的剩余秒数传递给Handler
                    message.what = CURR_COUNT--;
                    handler.sendMessage(message);
                }
            }, 0, 1000);
        }
    }



    /**
     * 更新要显示的剩余秒数
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting countdownTimer to null after cancelling it is what lets the next
            // startCountdown create a fresh timer.
            if (msg.what == 0) {
                //关闭定时器
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                tvSendCodeBtn.setActionName(currentContext.getString(R.string.mailui_send_code));
                tvSendCodeBtn.setEnabled(true);
                tvSendCodeBtn.setActionEnabled(true);
            } else {
                // mailui_had_send_code is a format string that takes the remaining seconds as an
                // integer argument.
                String t = String.format(currentContext.getString(R.string.mailui_had_send_code), msg.what);
                tvSendCodeBtn.setActionName(t);
                tvSendCodeBtn.setEnabled(false);
                tvSendCodeBtn.setActionEnabled(false);
            }
            super.handleMessage(msg);
        }
    };
}
