/*
 * Copies a server resource object field by field into the app's AppResource and filters its
 * headline list on the way. build is the only method, it writes nothing back to this object, and
 * so it keeps no state between calls.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the resources the server sends (start picture, navigation title image, ad, headlines)
 * into the app's resource. Headlines without an item are dropped, since they lead nowhere.
 */
public class AppResBuilder {

    final ArticleAbstractTransform articleAbstractTransform;
    final HtmlParserImpl htmlParserImpl;
    final int maxWidthPixels;

    public AppResBuilder(ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl,
            int maxWidthPixels) {
        this.articleAbstractTransform = articleAbstractTransform;
        this.htmlParserImpl = htmlParserImpl;
        this.maxWidthPixels = maxWidthPixels;
    }

    /**
     * Returns null for a null resource.
     */
    public AppResource build(AppResourceBvo bvo) {
        if (bvo == null) {
            return null;
        }
        AppResource resource = new AppResource();
        // Splash picture, size and display time pass through as the server sent them.
        resource.setSplash(bvo.getSplash());
        resource.setSplashWidth(bvo.getSplashWidth());
        resource.setSplashHeight(bvo.getSplashHeight());
        resource.setSplashTime(bvo.getSplashTime());
        resource.setNaviTitleImg(bvo.getNaviTitleImg());
        resource.setAd(bvo.getAd());
        // A null headline list leaves the result's headlines unset instead of making them empty.
        List<HeadLine> headLines = bvo.getHeadLines();
        if (headLines != null) {
            // A new list sized to the input as an upper bound, so the server object's own list is
            // only read.
            List<HeadLine> valid = new ArrayList<HeadLine>(headLines.size());
            for (HeadLine headLine : headLines) {
                // Null entries are skipped as well. For example, three headlines where one is null
                // and one has a null item id give a list of one.
                if (headLine != null && headLine.getItemId() != null) {
                    valid.add(headLine);
                }
            }
            resource.setHeadLines(valid);
        }
        return resource;
    }
}
