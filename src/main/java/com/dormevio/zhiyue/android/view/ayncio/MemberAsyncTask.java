/*
 * Wraps ZhiyueModel's member-account calls (SMS, login, verification, passwords, registration,
 * binding, confirmation and checks) in asynchronous tasks. Each public method builds a new task,
 * attaches the caller's callback and starts it at once, so every call is one request. Three task
 * styles are used: private Task subclasses that fill a Result and report through Callback,
 * anonymous GenericAsyncTask subclasses, and anonymous ActionTask subclasses. Exceptions from the
 * model are captured and passed on, not thrown to the caller.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class MemberAsyncTask {
    /**
     * The model that every task queries. It is fixed at construction and shared by all tasks
     * started from this instance.
     */
    final ZhiyueModel zhiyueModel;

    /**
     * Carries the outcome from doInBackground to onPostExecute. When the query throws, e is set
     * and the payload field stays null.
     */
    public static class Result {
        public Exception e;
        public ActionMessage message;
        public AppStartup appStartup;
    }

    /**
     * onBegin runs before the background work. Which handle overload receives the result depends
     * on the task class: ActionMessageTask uses the ActionMessage one, and AppStartupTask uses the
     * AppStartup one.
     */
    public interface Callback {
        void onBegin();
        void handle(Exception e, ActionMessage actionMessage);
        void handle(Exception e, AppStartup appStartup);
    }

    private abstract class Task extends AsyncTask<Void, Void, Result> {
        Callback callback;

        /**
         * Returns the task itself so callers can write setCallback(...).execute().
         */
        public Task setCallback(Callback callback) {
            this.callback = callback;

            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A null callback is allowed, and every callback use checks for it.
            if(callback!=null) callback.onBegin();
        }

        @Override
        protected void onPostExecute(Result result) {
            // The default routes to the ActionMessage overload. AppStartupTask overrides this,
            // because otherwise its callback would receive a null message.
            if (callback != null)
                callback.handle(result.e, result.message);
        }
    }

    private abstract class ActionMessageTask extends Task {

        @Override
        protected Result doInBackground(Void... params) {
            // Any exception from query is printed and stored in the Result instead of propagating.
            Result result = new Result();
            try {
                result.message = query();
            } catch (Exception e) {
                e.printStackTrace();
                result.e = e;
            }

            return result;
        }

        protected abstract ActionMessage query() throws Exception;
    }

    private abstract class AppStartupTask extends Task {

        @Override
        protected Result doInBackground(Void... params) {
            // Same capture pattern as ActionMessageTask, but the payload goes into appStartup.
            Result result = new Result();
            try {
                result.appStartup = query();
            } catch (Exception e) {
                e.printStackTrace();
                result.e = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // Routes to the AppStartup overload, so registration results arrive with their startup
            // data.
            if (callback != null)
                callback.handle(result.e, result.appStartup);
        }

        protected abstract AppStartup query() throws Exception;
    }

    public MemberAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }


    /**
     * The model call's exception is caught here and stored in result.e. count is set to 1 only
     * when the call returns normally.
     */
    public void memberSendSms(int type,String phone,String send,String voiceCode, GenericAsyncTask.Callback callback) {
        (new GenericAsyncTask<VoSendSmsResult>() {
            @Override
            protected void query(Result result) throws Exception {
                try {
                    result.result = zhiyueModel.memberSendSms(type,phone, send,voiceCode);
                    result.count = 1;
                } catch (Exception e) {
                    result.e = e;
                }
            }
        }).setCallback(callback).execute();
    }

    /**
     * 验证码快捷登录
     * @param phone 手机号码
     * @param code 验证码
     * @param navi 是否需要导航
     * @param fixNav 是否固定导航
     */
    public void memberCodeLogin(String phone, String code, boolean navi, boolean fixNav, GenericAsyncTask.Callback callback) {
        (new GenericAsyncTask<AppStartup>() {

            @Override
            protected void query(Result result) throws Exception {
                // Same pattern as memberSendSms: the login result is stored, count becomes 1 on
                // success, and any exception is kept in result.e.
                try {
                    result.result = zhiyueModel.memberCodeLogin(phone, code, navi, fixNav);
                    result.count = 1;
                } catch (Exception e) {
                    result.e = e;
                }
            }

        }).setCallback(callback).execute();
    }

    /**
     * Unlike the SMS and login calls, this verification never sets result.count.
     */
    public void memberVerify(String phone, String code, GenericAsyncTask.Callback<MemberVerifyMeta> callback) {
        (new GenericAsyncTask<MemberVerifyMeta>() {

            @Override
            protected void query(Result result) throws Exception {
                try {
                    result.result = zhiyueModel
                            .memberVerify(phone, code);
                } catch (Exception e) {
                    result.e = e;
                }
            }

        }).setCallback(callback).execute();
    }

    /**
     * Same as the two-argument memberVerify, but also passes targetId to the model.
     */
    public void memberVerify(String phone, String code, String targetId,
                             GenericAsyncTask.Callback<MemberVerifyMeta> callback) {
        (new GenericAsyncTask<MemberVerifyMeta>() {

            @Override
            protected void query(Result result) throws Exception {
                try {
                    result.result = zhiyueModel.memberVerify(
                            phone, code, targetId);
                } catch (Exception e) {
                    result.e = e;
                }
            }

        }).setCallback(callback).execute();
    }

    /**
     * The result arrives through Callback.handle(Exception, ActionMessage), after onBegin.
     */
    public void memberSetPwd(String phone, String code, String password, Callback callback) {
        (new MemberSetPwdTask(phone, code, password)).setCallback(callback).execute();
    }

    /**
     * The arguments are held in final fields so that query, which runs later, uses the values
     * given at the call.
     */
    private class MemberSetPwdTask extends ActionMessageTask {
        final String phone;
        final String code;
        final String password;

        private MemberSetPwdTask(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberSetPwd(phone, code, password);
        }
    }

    /**
     * 修改密码
     */
    public void memberChgPwd(String old, String password, Callback callback) {
        (new MemberChgPwdTask(old, password)).setCallback(callback)
                .execute();
    }

    /**
     * Sends the old and new password to the model. Its result reaches the callback as an
     * ActionMessage.
     */
    private class MemberChgPwdTask extends ActionMessageTask {
        final String old;
        final String password;

        private MemberChgPwdTask(String old, String password) {
            this.old = old;
            this.password = password;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberChgPwd(old, password);
        }
    }


    /**
     * 注册新用户
     */
    public void memberCreate(String phone, String nick, String password, String code,
                             String avatar, boolean navi, boolean fixNav, Callback callback) {
        (new MemberCreateTask(phone, nick, password, code, avatar, navi, fixNav))
                .setCallback(callback).execute();
    }

    /**
     * Being an AppStartupTask, its result reaches Callback.handle(Exception, AppStartup) rather
     * than the ActionMessage overload.
     */
    private class MemberCreateTask extends AppStartupTask {
        final String phone;
        final String nick;
        final String password;
        final String code;
        final String avatar;
        final boolean navi;
        final boolean fixNav;


        private MemberCreateTask(String phone, String nick, String password, String code, String avatar, boolean navi,
                                 boolean fixNav) {
            this.phone = phone;
            this.nick = nick;
            this.password = password;
            this.code = code;
            this.avatar = avatar;
            this.navi = navi;
            this.fixNav = fixNav;
        }

        @Override
        protected AppStartup query() throws Exception {
            return zhiyueModel.memberCreate(phone, nick, password, code, avatar, navi, fixNav);
        }
    }

    /**
     * 用户绑定
     */
    public void memberBind(String phone, String nick,
                           String password, String code, String targetId,
                           boolean navi, boolean fixNav, Callback callback) {
        (new MemberBindTask(phone, nick, password, code, targetId, navi, fixNav))
                .setCallback(callback).execute();
    }

    /**
     * Unlike memberCreate, binding reports through the ActionMessage overload of Callback.
     */
    private class MemberBindTask extends ActionMessageTask {
        final String phone;
        final String nick;
        final String password;
        final String code;
        final boolean navi;
        final boolean fixNav;
        final String targetId;

        private MemberBindTask(String phone, String nick, String password, String code, String targetId,
                               boolean navi, boolean fixNav) {
            this.phone = phone;
            this.nick = nick;
            this.password = password;
            this.code = code;
            this.navi = navi;
            this.fixNav = fixNav;
            this.targetId = targetId;
        }

        /**
         * The narrower ActionMessageWithToken return type is allowed by the override. The callback
         * still receives it typed as ActionMessage.
         */
        @Override
        protected ActionMessageWithToken query() throws Exception {
            return zhiyueModel.memberBind(phone, nick, password, code,
                    targetId, navi, fixNav);
        }
    }

    public void memberConfirm(String nick, String password, String code, String avatar,
                              boolean navi, boolean fixNav, GenericAsyncTask.Callback callback) {
        (new GenericAsyncTask<AppStartup>() {

            @Override
            protected void query(Result result) throws Exception {
                // Same pattern as memberCodeLogin: the AppStartup result goes into result.result,
                // and count is 1 only on success.
                try {
                    result.result = zhiyueModel
                            .memberConfirm(nick, password, code, avatar, navi, fixNav);
                    result.count = 1;
                } catch (Exception e) {
                    result.e = e;
                }
            }

        }).setCallback(callback).execute();
    }

    /**
     * Uses ActionTask with an ActionCallback. query has no local try/catch here and returns the
     * model's message directly.
     */
    public void memberCheck(String code, ActionTask.ActionCallback callback) {
        (new ActionTask() {

            @Override
            protected ActionMessage query() throws Exception {
                return zhiyueModel.memberCheck(code);
            }

        }).setCallback(callback).execute();
    }

    /**
     * 验证手机号是否已被注册
     */
    public void memberCheckPhone(String phone, ActionTask.ActionCallback callback) {
        (new ActionTask() {

            // Same ActionTask form as memberCheck, passing only the phone number to the model.
            @Override
            protected ActionMessage query() throws Exception {
                return zhiyueModel.memberCheckPhone(phone);
            }

        }).setCallback(callback).execute();
    }

}
