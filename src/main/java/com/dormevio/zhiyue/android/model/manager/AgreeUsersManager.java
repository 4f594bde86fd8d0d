package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;

import org.apache.http.HttpException;

/**
 * Keeps the users who agreed with one article, page after page; next is the server cursor of the
 * last page, "-1" when there is no further page.
 */
public class AgreeUsersManager {

    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;

    String articleId;
    AgreeUsersMeta agreeUsers;

    public AgreeUsersManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * The first page of the article's agree list. Unless remote, a list already held for the same
     * article is returned as it is.
     */
    public synchronized AgreeUsersMeta loadNew(String id, boolean remote) throws HttpException, DataParserException {
        // The held list is used only for the same non-null id; a null id always goes to the
        // server.
        if (!remote && agreeUsers != null && id != null && id.equals(articleId)) {
            return agreeUsers;
        }
        // Cursor "0" starts the list from the beginning.
        AgreeUsersMeta meta = api.getAgreeUsers(id, "0", PAGE_SIZE);
        // A null result keeps the held list and article, and the null is still returned to the
        // caller.
        if (meta != null) {
            articleId = id;
            agreeUsers = meta;
        }
        return meta;
    }

    /**
     * Appends the next page to the held list and returns the whole list.
     */
    public synchronized AgreeUsersMeta loadMore(String id) throws HttpException, DataParserException {
        // When no list is held or the article differs, the list starts over with a fresh first
        // page instead of appending.
        if (agreeUsers == null || id == null || !id.equals(articleId)) {
            return loadNew(id, true);
        }
        // Cursor "-1" means there is no further page, so no request is made.
        if ("-1".equals(agreeUsers.getNext())) {
            return agreeUsers;
        }
        AgreeUsersMeta more = api.getAgreeUsers(id, agreeUsers.getNext(), PAGE_SIZE);
        if (more != null) {
            if (more.getItems() != null) {
                if (agreeUsers.getItems() == null) {
                    agreeUsers.setItems(more.getItems());
                } else {
                    // Items are appended in place, so a caller holding the meta returned earlier
                    // sees them too.
                    agreeUsers.getItems().addAll(more.getItems());
                }
            }
            // The cursor advances even for a page without items. A null page leaves the cursor
            // where it was, so the next call asks for the same page again.
            agreeUsers.setNext(more.getNext());
        }
        return agreeUsers;
    }
}
