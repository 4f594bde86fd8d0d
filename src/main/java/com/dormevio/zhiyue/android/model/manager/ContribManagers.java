/*
 * Holds three paged lists from the server: posts for each list type, activity messages and blocked
 * users, each with the cursor the server returned for its next page. Requests run outside the
 * object lock and only the update of held state is synchronized, so two loads of one list may run
 * at once, and each applies its result when it gets the lock. Messages and blocked users use
 * hasMore to decide whether a further page exists, while post lists ask ContribList.noMore. The
 * query and get methods return the held lists themselves, not copies.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The community: one paged post list per list type, the activity messages and the users the
 * signed-in user blocked. Each keeps the pages loaded so far; a null list means nothing loaded.
 */
public class ContribManagers {

    /**
     * Page size sent with every request, as the string the API takes.
     */
    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;
    final HtmlParserImpl htmlParserImpl;
    final int maxArticleImageWidth;

    /**
     * A type missing from the map has been neither loaded nor set.
     */
    final EnumMap<ContribType, ContribList> contribLists = new EnumMap<ContribType, ContribList>(ContribType.class);

    /**
     * Null until the first message page arrives, and again after clearContribMessage.
     */
    List<ContribMessageBvo> contribMessages;
    String contribMessageNext;

    /**
     * Null until queryNewBlockedUsers receives a page.
     */
    List<BlockedUser> blockedUsers;
    String blockedUserNext;

    public ContribManagers(ZhiyueApi api, HtmlParserImpl htmlParserImpl, int maxArticleImageWidth) {
        this.api = api;
        this.htmlParserImpl = htmlParserImpl;
        this.maxArticleImageWidth = maxArticleImageWidth;
    }

    /**
     * For example, "40" gives true, while "-1" and "0" give false. "0" is also the offset every
     * first-page request sends, so treating it as the end keeps a further-page request from
     * fetching the first page again.
     */
    static boolean hasMore(String next) {
        return StringUtils.isNotBlank(next) && !next.equals("-1") && !next.equals("0");
    }

    public synchronized ContribList getContribList(ContribType type) {
        return contribLists.get(type);
    }

    /**
     * Takes the list (from startup) only while none of the type is held.
     */
    public synchronized void ifNullThenSet(ContribType type, ContribList contribList) {
        // A null list is ignored, and a list already held, such as one just loaded from the
        // server, is not replaced by the startup one.
        if (contribLists.get(type) == null && contribList != null) {
            contribLists.put(type, contribList);
        }
    }

    /**
     * Loads the first page of a list as the type says; it replaces the list held.
     */
    public ContribList queryNew(String userId, ContentProviderTemplateMethod.ExcuteType ioType, ContribType type)
            throws HttpException, DataParserException, NetworkUnusableException, IOException {
        // Offset "0" asks for the first page.
        ContribWithUserBvo bvo = api.getContribListWithContent(userId, ioType, "0", PAGE_SIZE, type, null, null);
        if (bvo == null) {
            // With no result, the held list is returned untouched, and it may be null.
            return getContribList(type);
        }
        // Built before taking the lock, so the construction does not hold other callers up.
        ContribList contribList = new ContribList(bvo, htmlParserImpl, maxArticleImageWidth);
        synchronized (this) {
            contribLists.put(type, contribList);
        }
        return contribList;
    }

    /**
     * Appends the next page to the list held and returns how many posts it brought; 0 when there
     * is no further page.
     */
    public int queryMore(String userId, ContribType type) throws HttpException, DataParserException,
            NetworkUnusableException, IOException {
        ContribList contribList = getContribList(type);
        // With nothing held, the first page is loaded with REMOTE, and its whole size is reported
        // as the count added. For example, a first page of 20 posts returns 20.
        if (contribList == null) {
            contribList = queryNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, type);
            return contribList == null ? 0 : contribList.size();
        }
        if (contribList.noMore()) {
            return 0;
        }
        // Further pages always use REMOTE_ONLY, with the cursor read from the held list.
        ContribWithUserBvo more = api.getContribListWithContent(userId,
                ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, contribList.getNext(), PAGE_SIZE, type, null, null);
        if (more == null) {
            return 0;
        }
        synchronized (this) {
            // The held list grows in place, so callers already holding it see the new posts.
            return contribList.append(more);
        }
    }

    public synchronized List<ContribMessageBvo> getContribMessage() {
        return contribMessages;
    }

    public synchronized boolean hasMoreContribMessage() {
        return hasMore(contribMessageNext);
    }

    public synchronized void clearContribMessage() {
        contribMessages = null;
        contribMessageNext = null;
    }

    /**
     * Loads the activity messages: the first page replaces the held ones, a further page is
     * appended. Returns all messages held.
     */
    public List<ContribMessageBvo> queryContribMessage(ContentProviderTemplateMethod.ExcuteType ioType, boolean more)
            throws NetworkUnusableException, IOException, HttpException, DataParserException {
        // With more false the offset is "0", the first page. Otherwise it is the stored cursor.
        String offset = more ? contribMessageNext : "0";
        if (more && !hasMoreContribMessage()) {
            // With no cursor left, nothing is asked and the held messages are returned, which may
            // be null.
            return getContribMessage();
        }
        ContribMessageListBvo page = api.getContribMessage(ioType, offset, PAGE_SIZE, null, null);
        synchronized (this) {
            if (page != null) {
                // A page without items counts as empty, so a first page then leaves an empty list,
                // not null.
                List<ContribMessageBvo> items = page.getItems() == null ? new ArrayList<ContribMessageBvo>(0)
                        : page.getItems();
                if (more && contribMessages != null) {
                    // A further page with nothing held is stored as if it were a first page.
                    contribMessages.addAll(items);
                } else {
                    // Copied so that later appends never write into the page object's own list.
                    contribMessages = new ArrayList<ContribMessageBvo>(items);
                }
                // A null page changes neither the list nor the cursor.
                contribMessageNext = page.getNext();
            }
            return contribMessages;
        }
    }

    public ActionMessage markContribRead(String id) throws HttpException, DataParserException {
        // Only the server is told. The held messages are left as they are.
        return api.markContribRead(id);
    }

    public synchronized List<BlockedUser> getBlockedUser() {
        return blockedUsers;
    }

    public synchronized boolean hasMoreBlockedUser() {
        return hasMore(blockedUserNext);
    }

    public List<BlockedUser> queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType ioType)
            throws NetworkUnusableException, IOException, HttpException, DataParserException {
        BlockedUserList page = api.getBlockedUserList(ioType, "0", PAGE_SIZE);
        synchronized (this) {
            if (page != null) {
                // Copied for the same reason as the messages, so that later appends stay out of
                // the page's own list.
                blockedUsers = page.getItems() == null ? new ArrayList<BlockedUser>(0)
                        : new ArrayList<BlockedUser>(page.getItems());
                blockedUserNext = page.getNext();
            }
            return blockedUsers;
        }
    }

    public List<BlockedUser> queryMoreBlockedUsers() throws NetworkUnusableException, IOException, HttpException,
            DataParserException {
        if (blockedUsers == null) {
            // With nothing held yet, the first page is loaded with REMOTE and returned.
            return queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType.REMOTE);
        }
        if (!hasMoreBlockedUser()) {
            return getBlockedUser();
        }
        BlockedUserList page = api.getBlockedUserList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY,
                blockedUserNext, PAGE_SIZE);
        synchronized (this) {
            if (page != null) {
                if (page.getItems() != null) {
                    // Items are appended to the held list in place. A page without items only
                    // moves the cursor.
                    blockedUsers.addAll(page.getItems());
                }
                blockedUserNext = page.getNext();
            }
            return blockedUsers;
        }
    }

    public ActionMessage blockUser(String userId) throws HttpException, DataParserException {
        // Only the server is told, and the user is not added to the held list.
        return api.contribBlock(userId);
    }

    /**
     * Unblocks on the server and, when it agreed, drops the user from the list held.
     */
    public ActionMessage removeBlockedUser(String userId) throws HttpException, DataParserException {
        ActionMessage message = api.contribRemoveBlock(userId);
        // Code 0 is taken as success. Any other code, or a null message, leaves the list as it is.
        if (message != null && message.getCode() == 0) {
            synchronized (this) {
                if (blockedUsers != null) {
                    Iterator<BlockedUser> it = blockedUsers.iterator();
                    while (it.hasNext()) {
                        // Every entry with that user id is removed, not only the first.
                        if (StringUtils.equals(it.next().getUserId(), userId)) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return message;
    }
}
