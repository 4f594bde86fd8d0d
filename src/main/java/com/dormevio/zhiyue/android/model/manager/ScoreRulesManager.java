package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Holds the score rules: what each action earns in score and experience, and how many times a day
 * it counts.
 */
public class ScoreRulesManager {

    final ZhiyueApi api;
    final UserSettings userSettings;

    /**
     * Null until fetched or set; both day maxima are 0 then.
     */
    ScoreRules scoreRules;

    public ScoreRulesManager(ZhiyueApi api, UserSettings userSettings) {
        this.api = api;
        this.userSettings = userSettings;
    }

    public ScoreRules getScoreRules() {
        return scoreRules;
    }

    public void setScoreRules(ScoreRules scoreRules) {
        this.scoreRules = scoreRules;
    }

    /**
     * Takes the stored rules, or the server's when none are stored. Nothing found keeps the
     * rules held.
     */
    public ScoreRules fetchScoreRules() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        List<ScoreRuleItem> items = api.getScoreRules(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
        // An empty list counts as nothing found, so the rules held survive an empty store and an
        // empty answer.
        if (items != null && items.size() > 0) {
            scoreRules = new ScoreRules(items);
        }
        return scoreRules;
    }

    /**
     * The most score a user can earn in a day: each rule's score times its daily limit.
     */
    public int getScoreDayMax() {
        int max = 0;
        if (scoreRules != null && scoreRules.getItems() != null) {
            for (ScoreRuleItem item : scoreRules.getItems()) {
                // A rule worth 5 points that counts 3 times a day adds 15.
                max += item.getScore() * item.getLimit();
            }
        }
        return max;
    }

    /**
     * The most experience a user can earn in a day, counted the same way.
     */
    public int getExprDayMax() {
        int max = 0;
        if (scoreRules != null && scoreRules.getItems() != null) {
            for (ScoreRuleItem item : scoreRules.getItems()) {
                // A rule worth 2 experience that counts 4 times a day adds 8.
                max += item.getExpr() * item.getLimit();
            }
        }
        return max;
    }
}
