/*
 * Shows a one-month calendar grid of the user's sign-in history and lets the user spend score to
 * sign in for a past day. The selected month lives in mCurrYear and mCurrMonth, and
 * setSelectYearMonth fills historyList with one placeholder entry per day. requestData then
 * fetches the user's score and, only after that succeeds, the month's sign log, whose statuses are
 * written into matching entries before the list goes to CalendarAdapter. Tapping a cell with
 * status -1 checks the score against the remedy cost from the launching intent, asks for
 * confirmation and sends the supplementary sign-in request. Each success raises signDays, stores
 * it as the activity result and reloads the month's log.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.UsersignHistory;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VipSigninHistoryctivity extends FrameActivity {

    CalendarAdapter adapter;
    /**
     * Day count of the selected month; CalendarAdapter uses it to decide which of its fixed cells
     * show a day number.
     */
    int mMonthDays;
    private int mCurrYear;
    /**
     * Zero-based like Calendar.MONTH, so 0 is the first month and 11 the last; the label and
     * request strings add one.
     */
    private int mCurrMonth;
    TextView tv_date;
    ImageView iv_left;
    ImageView iv_right;
    /**
     * Set only when the score request succeeds, and read by the remedy click handler.
     */
    VoScore userScore;
    ZhiyueModel zhiyueModel;
    /**
     * Read from the launching intent; null when the intent carries no such extra. It supplies the
     * remedy cost shown in the notices and checked before a supplementary sign-in.
     */
    VoUserSign voUserSign;
    public static final String VOUSER_SIGN = "VOUSER_SIGN";
    /**
     * One entry per day of the selected month in day order, so index i is day i+1. It is replaced
     * with a new list on every month change, before setSelectYearMonth appends to it.
     */
    List<UsersignHistory> historyList;
    public static final String SIGN_ALL_DAYS="SIGN_ALL_DAYS";
    /**
     * Counts successful supplementary sign-ins during this activity's life and is returned under
     * SIGN_ALL_DAYS.
     */
    Integer signDays=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_signin_history);
        initSlidingMenu();

        voUserSign = (VoUserSign) getIntent().getSerializableExtra(VOUSER_SIGN);

        tv_date = (TextView) findViewById(R.id.date_text);
        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();

        TextView activityTitle = (TextView) findViewById(R.id.header_title);
        activityTitle.setText(getText(R.string.text_signin_log));

        setOnlistener();

        GridViewForEmbed calendarView = (GridViewForEmbed) findViewById(R.id.grid_calendar);

        adapter = new CalendarAdapter();

        // Created before setSelectYearMonth because that method appends to this list rather than
        // creating it.
        historyList = new ArrayList<UsersignHistory>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        calendarView.setAdapter(adapter);
        // Builds placeholder entries for the current month; the grid shows them only once
        // requestSignLog hands the list to the adapter.
        setSelectYearMonth(year, month);
        requestData();

        // The notice texts are filled only when a VoUserSign came with the intent; otherwise they
        // keep their layout text.
        if (voUserSign != null) {
            ((TextView) findViewById(R.id.notice_text2)).
                    setText(String.format(getString(R.string.noice_text_remedy_signin_2), voUserSign.getRemedyScore()));
            ((TextView) findViewById(R.id.notice_text3)).
                    setText(String.format(getString(R.string.noice_text_remedy_signin_3), 7));

        }

    }

    /**
     * Builds the month key as year, dash and two-digit one-based month: mCurrMonth 2 gives month
     * part 03, and mCurrMonth 10 gives 11. It uses the month selected when it runs, so a reload
     * after a remedy refreshes whatever month is shown.
     */
    private void requestSignLog() {
        String requestMonth;
        if (mCurrMonth < 9) {
            requestMonth = "0" + (mCurrMonth + 1);
        } else {
            requestMonth = "" + (mCurrMonth + 1);
        }
        requestMonth = mCurrYear + "-" + requestMonth;

        UserScore userScoreModel = new UserScore(zhiyueModel);
        userScoreModel.getUserSignLog(requestMonth, new GenericAsyncTask.Callback<Map<String, String>>() {
            @Override
            public void onBegin() {
                notice(getString(R.string.notice_user_get_score_to_month));

            }

            @Override
            public void handle(Exception e, Map<String, String> result, int newCount) {
                if ((e == null) && (result != null)) {
                    // Each returned key is compared with every entry's date, so keys must use the
                    // year-month-day form built in setSelectYearMonth. Keys for days not in
                    // historyList are ignored, and values are parsed with Integer.valueOf, so they
                    // are expected as integer strings.
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        String date = entry.getKey();
                        String status = entry.getValue();

                        if (historyList != null && historyList.size() > 0) {
                            for (Iterator<UsersignHistory> iterator = historyList.iterator();
                                 iterator.hasNext(); ) {
                                UsersignHistory history = iterator.next();
                                if (history != null && StringUtils.equals(history.getDate(), date)) {
                                    history.setStatus(Integer.valueOf(status));
                                }

                            }
                        }

                    }
                    // Days absent from the result keep their placeholder status 2.
                    adapter.setList(historyList);

                } else {
                    notice(getString(R.string.error_get_sign_info_month_failed));
                    // On failure the placeholders still go to the adapter, so every day of the
                    // month shows with status 2 and none offers a remedy.
                    adapter.setList(historyList);

                }

            }
        });
    }

    /**
     * The score is fetched first and the sign log only on success, so the adapter never receives
     * entries before userScore is set. On failure only a notice is shown, and the adapter keeps
     * whatever list it held before.
     */
    private void requestUserScore() {

        UserScore userScoreModel = new UserScore(zhiyueModel);
        userScoreModel.getUserSorce(new GenericAsyncTask.Callback<VoScore>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception e, VoScore result, int newCount) {
                if ((e == null) && (result != null)) {
                    userScore = result;
                    requestSignLog();
                } else {
                    notice(getString(R.string.error_get_user_score_failed));
                }
            }
        });
    }

    /**
     * Binds the two arrow images to the previous-month and next-month handlers.
     */
    private void setOnlistener() {

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();

            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });

    }

    /**
     * Opens this screen for a result; once any remedy succeeds, the caller gets RESULT_OK with the
     * cumulative count under SIGN_ALL_DAYS.
     */
    public static void start(Activity context,VoUserSign voUserSign, int requestCode) {
        Intent intent = new Intent(context, VipSigninHistoryctivity.class);
        intent.putExtra(VOUSER_SIGN, voUserSign);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Steps back one month, wrapping month 0 to month 11 of the previous year. A fresh historyList
     * is needed because setSelectYearMonth appends; reusing the old list would place the new
     * month's days after the old ones and break the index-to-day mapping.
     */
    public void onLeftClick() {
        int year = mCurrYear;
        int month;
        if (mCurrMonth == 0) {
            year -= 1;
            month = 11;
        } else {
            month = mCurrMonth - 1;
        }
        historyList = new ArrayList<UsersignHistory>();
        setSelectYearMonth(year, month);
        requestData();
    }


    /**
     * Mirrors onLeftClick: month 11 wraps to month 0 of the next year.
     */
    public void onRightClick() {
        int year = mCurrYear;
        int month;
        if (mCurrMonth == 11) {
            year += 1;
            month = 0;
        } else {
            month = mCurrMonth + 1;
        }
        historyList = new ArrayList<UsersignHistory>();
        setSelectYearMonth(year, month);
        requestData();
    }

    /**
     * Single entry point for loading a month; it goes through the score request, which then
     * triggers the sign log.
     */
    private void requestData() {

        requestUserScore();
    }


    /**
     * Updates the selection, the label and the day count, then appends one entry per day with date
     * year-MM-dd and status 2. For i 4 the day part is 05; for i 9 it is 10. It does not notify
     * the adapter.
     */
    private void setSelectYearMonth(int year, int month) {
        mCurrYear = year;
        mCurrMonth = month;

        if (null != tv_date) {
            tv_date.setText(year + "年" + (month + 1) + "月");
        }
        mMonthDays = DateUtils.getMonthDays(mCurrYear, month);

        List<Integer> list = new ArrayList<Integer>();

        for (int i = 0; i < mMonthDays; i++) {
            list.add(i);

            UsersignHistory usersignHistory = new UsersignHistory();

            String monthdate, daysDate;

            if (mCurrMonth < 9)
                monthdate = "0" + (mCurrMonth + 1);
            else
                monthdate = "" + (mCurrMonth + 1);

            if (i < 9)
                daysDate = "0" + (i + 1);

            else
                daysDate = "" + (i + 1);


            usersignHistory.setDate(mCurrYear + "-" + monthdate + "-" + daysDate);
            // Status 2 stays until the sign log says otherwise; the adapter draws it with its own
            // background, and tapping it does nothing.
            usersignHistory.setStatus(2);
            historyList.add(usersignHistory);

        }


    }


    /**
     * Draws a fixed grid of cells from calendarList. Cell i is always day i+1, with no offset for
     * the weekday the month starts on.
     */
    class CalendarAdapter extends BaseAdapter {
        List<UsersignHistory> calendarList;

        /**
         * Replaces the list reference and redraws. Later in-place status changes made by
         * requestSignLog show after its next call here.
         */
        public void setList(List<UsersignHistory> calendarList) {
            this.calendarList = calendarList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Always 35 cells regardless of month length; for a 30-day month, cells 30 to 34 are
            // blank.
            return 35;
        }

        @Override
        public Object getItem(int i) {
            return calendarList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = View.inflate(getActivity(), R.layout.grid_calendar_item, null);
            // A recycled view may come from any cell, so the day number is set visible or gone on
            // every call.
            if (i >= mMonthDays) {
                view.findViewById(R.id.day_in_month).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.day_in_month)).setText("" + (i + 1));
                view.findViewById(R.id.day_in_month).setVisibility(View.VISIBLE);
            }

            // The last seven cells, 28 to 34, show a bottom line.
            if (i > 27) {
                view.findViewById(R.id.line_item_bottom).setVisibility(View.VISIBLE);
            }
            if (calendarList != null && i <= calendarList.size() - 1) {
                final UsersignHistory history = calendarList.get(i);
                if (history != null) {
                    // The status picks the background: -1, the pair 0 and 1, and 2 each have a
                    // drawable, while other values leave the background unchanged.
                    if (history.getStatus() == -1) {
                        ((TextView) view.findViewById(R.id.day_in_month)).setBackgroundResource(R.drawable.bg_able_sigin);
                    } else if ((history.getStatus() == 0) || (history.getStatus() == 1)) {
                        ((TextView) view.findViewById(R.id.day_in_month)).setBackgroundResource(R.drawable.bg_sigined);
                    } else if (history.getStatus() == 2) {
                        ((TextView) view.findViewById(R.id.day_in_month)).setBackgroundResource(R.drawable.bg_disable_sigin);
                    }

                    // The listener reads the entry's status when tapped, not when drawn, and acts
                    // only for status -1.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (history.getStatus() == -1) {

                                // The remedy cost comes from voUserSign. With too little score,
                                // the dialog offers the score rules screen instead of signing.
                                if (userScore.getScore() < voUserSign.getRemedyScore()) {
                                    CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                            getString(R.string.error_user_score_less_failed),
                                            "",
                                            getString(R.string.vip_score_rules),
                                            new CuttDialog.ConfirmCallback() {
                                                @Override
                                                public void onClick(View view) {
                                                    VipScoreRulesActivity.start(getActivity());
                                                }
                                            }, null);


                                } else {
                                    CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                            String.format(getString(R.string.notice_user_score_to_sign), voUserSign.getRemedyScore()),
                                            "",
                                            getString(R.string.btn_ok),
                                            new CuttDialog.ConfirmCallback() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Requests a supplementary sign-in for this cell's
                                                    // date only.
                                                    List<String> list = new ArrayList<String>();
                                                    list.add(history.getDate());
                                                    UserScore userScore = new UserScore(zhiyueModel);
                                                    userScore.userSupplementSign(false, 0, list, new GenericAsyncTask.Callback<VoUserSign>() {
                                                        @Override
                                                        public void onBegin() {
                                                            notice(getString(R.string.noice_remedy_signin));

                                                        }

                                                        @Override
                                                        public void handle(Exception e, VoUserSign result, int newCount) {
                                                            // Success needs no exception, a non-null result and
                                                            // code 0; the server message is preferred over the
                                                            // default text.
                                                            if ((e == null) && (result != null) && (result.getCode() == 0)) {
                                                                if(StringUtils.isNotBlank(result.getMessage())){
                                                                    notice(result.getMessage());

                                                                }else{
                                                                    notice(getString(R.string.text_success_replenish_signin));

                                                                }
                                                                // The count is cumulative: after two successful
                                                                // remedies the result carries 2. The result intent
                                                                // is replaced each time, and the month log is
                                                                // reloaded so the cell's new status shows. The score
                                                                // itself is not fetched again.
                                                                signDays+=1;
                                                                Intent intent=new Intent();
                                                                intent.putExtra(SIGN_ALL_DAYS,signDays);
                                                                setResult(RESULT_OK,intent);
                                                                requestSignLog();
                                                            } else {
                                                                if(result != null && StringUtils.isNotBlank(result.getMessage())){
                                                                    notice(result.getMessage());

                                                                }else{
                                                                    notice(getString(R.string.noice_remedy_signin_fail));

                                                                }

                                                            }


                                                        }
                                                    });

                                                }
                                            }, null);

                                }
                            }

                        }
                    });

                }


            } else {
                ((TextView) view.findViewById(R.id.day_in_month)).setBackgroundResource(0);
                // Cells beyond the list, or every cell when no list has arrived, get no background
                // and no click handler, which clears anything left over from a recycled view.
                view.setOnClickListener(null);
            }
            return view;
        }
    }

    /**
     * Adds nothing to the superclass; the result set after a remedy is what the caller receives.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
