/*
 * Drives a footer that counts down to the next automatic refresh and shows the time remaining.
 * startTimer compares the stored last update time with now. If the interval has passed, it runs
 * the subclass's loading and update hooks, or reports a timeout when the footer was stopped and
 * left idle too long. Otherwise a JieTimer ticking at 1.0 counts down the rest and then triggers
 * the update. Subclasses record success with updateLastUpdateTime; failures go through updateFail,
 * which offers a tap-to-retry button. stop halts the countdown and marks the next start as a
 * resume.
 */
package com.evsafen.ui.view;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTimer;

public abstract class JieUIUpdateTimerStatusFooter extends JieUIStatusFooter {

    private JieTimer timer = null;
    /**
     * startTimer parses this with yyyy/MM/dd HH:mm:ss. The initial constant is a sentinel far in
     * the past, so a footer that has never updated refreshes at once. The field is reset to this
     * value before each update.
     */
    protected String lastUpdateTime = "1985/03/02 12:12:12";
    /**
     * 是否為停止後再次啟動（呼叫 stop 後設為 true）。
     */
    public boolean isOnResume = false;
    /**
     * Seconds between automatic updates, which is also the full countdown length.
     */
    protected int updateTime;
    /**
     * Idle seconds after which a resumed footer reports a timeout instead of updating. It is
     * checked only while isOnResume is true.
     */
    private int timeOutTime;
    /**
     * Seconds left in the current countdown, compared against the timer's tick count.
     */
    private int leftTimeInterval;

    public JieUIUpdateTimerStatusFooter(JieUIActivity activity, int newUpdateTime, int newTimeOutTime) {
        super(activity);
        updateTime = newUpdateTime;
        timeOutTime = newTimeOutTime;
        leftTimeInterval = updateTime;
    }

    /**
     * 重置上次成功更新的時間。
     */
    public void resetLastUpdateTime() {
        isOnResume = false;
        lastUpdateTime = "1985/03/02 12:12:12";
    }

    /**
     * response 務必要寫 onSuccess 後呼叫 updateLastUpdateTime 更新最後更新時間。
     */
    public void startTimer(final JieResponse response) {
        // Does nothing while the inherited enableValueButton flag is set.
        if (!enableValueButton) {
            valueTextView.setText("正在檢查更新時間...");
            // The result is last update minus now, so it is zero or negative. For example, a last
            // update 20 seconds ago gives -20.
            int timeIntervalSinceNowSecond = JieDateTools.timeIntervalSinceNowSecond(JieDateTools.getDateFromString(lastUpdateTime, "yyyy/MM/dd HH:mm:ss"));
            // Reached when at least updateTime seconds have passed; the sentinel always lands
            // here.
            if (timeIntervalSinceNowSecond <= -updateTime) {
                if (isOnResume && timeIntervalSinceNowSecond <= -timeOutTime) {
                    JiePrint.print("timeIntervalSinceNowSecond = " + timeIntervalSinceNowSecond + "，連線逾時。");
                    response.onFailure("畫面閒置連線逾時，請重新連線。");
                    updateFail("畫面閒置連線逾時，請重新連線 → ", response);
                } else {
                    // The log is skipped for the sentinel, which only means the footer has never
                    // updated.
                    if (!lastUpdateTime.equals("1985/03/02 12:12:12")) {
                        JiePrint.print("timeIntervalSinceNowSecond = " + timeIntervalSinceNowSecond + "，需要更新。");
                    }
                    resetToUpdate(response);
                }
            } else {
                // Remaining seconds: with updateTime 60 and -20 seconds elapsed, this is 40.
                leftTimeInterval = updateTime + timeIntervalSinceNowSecond;
                // The old timer is stopped first so that only one countdown updates the text.
                if (timer != null) {
                    timer.stop();
                }
                timer = new JieTimer(activity);
                timer.start(1.0, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        int count = activity.getInt(object);
                        if (count <= leftTimeInterval) {
                            // With leftTimeInterval 40, count 1 gives 41 - 1 = 40 and count 40
                            // gives 1. Count 41 goes to the else branch and triggers the update.
                            // 125 seconds left shows as 2分5秒.
                            int secondsLeft = leftTimeInterval + 1 - count;
                            if (secondsLeft > 60) {
                                int minute = secondsLeft / 60;
                                int second = secondsLeft % 60;
                                if (second == 0) {
                                    valueTextView.setText(minute + "分後自動更新 ↑ ");
                                } else {
                                    valueTextView.setText(minute + "分" + second + "秒後自動更新 ↑ ");
                                }
                            } else {
                                valueTextView.setText(secondsLeft + "秒後自動更新 ↑ ");
                            }
                            counting();
                        } else {
                            timer.stop();
                            resetToUpdate(response);
                        }
                    }
                });
            }
        }
    }

    public abstract void counting();

    private void resetToUpdate(JieResponse response) {
        disableValueButton();
        valueTextView.setText("正在更新中...");
        // With the sentinel in place, a startTimer call made before updateLastUpdateTime sees an
        // overdue time.
        lastUpdateTime = "1985/03/02 12:12:12";
        leftTimeInterval = updateTime;
        loading();
        update(response);
    }

    public abstract void loading();

    public abstract void update(JieResponse response);

    protected void updateFail(String errorMessage, final JieResponse response) {
        if (timer != null) {
            timer.stop();
        }
        descTextView.setText(errorMessage);
        valueTextView.setText("     按此重新連線     ");
        // The retry tap calls update directly, without the loading call and sentinel reset that
        // resetToUpdate does.
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                descTextView.setText("");
                disableValueButton();
                update(response);
            }
        });
    }

    /**
     * 更新現在時間為最後更新時間點。
     * response 務必要寫 onSuccess 後呼叫。
     */
    public void updateLastUpdateTime() {
        updateLastUpdateTime(JieDateTools.getTodayString());
    }

    /**
     * 更新指定時間為最後更新時間點。
     * response 務必要寫 onSuccess 後呼叫。
     */
    public void updateLastUpdateTime(String todayString) {
        // The value must be in yyyy/MM/dd HH:mm:ss, since startTimer parses it with that pattern.
        lastUpdateTime = todayString;
    }

    /**
     * 停止更新畫面的計時器，並將是否重新整理畫面參數設為true。
     */
    public void stop() {
        if (timer != null) {
            timer.stop();
        }
        // Makes the next startTimer check timeOutTime; resetLastUpdateTime clears the flag again.
        isOnResume = true;
    }
}
