/*
 * Keeps locally stored contact records in step with changes to friends, groups and teams, through
 * the database helper returned by BaseApplication.getDataBaseUtils(). ContactCache rows are found
 * by an id plus a type code: the friend methods use type 1, the Group overload type 2 and the Team
 * overload type 3, while UpdateMsgNotice takes the type from its caller. Each method does its own
 * find and then its own write, with no shared transaction. Each catches DbException and only
 * prints it, so a caller cannot tell whether anything was stored. Only the UpdateContactCache
 * overloads insert a row when none is found; the other methods change existing rows only.
 */
package com.message.ui.utils;

import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.message.ui.models.ContactCache;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.models.GroupMember;
import com.message.ui.models.Team;

import java.util.List;

public class ContactCacheUtil {

    /**
     * Sets only flagatten on the type-1 cache row whose id is userId; if no such row exists
     * nothing is written, so a friend not yet cached is skipped without notice.
     */
    public static void UpdateFriendAtten(long userId, int flagatten) {
        try {
            // findFirst gives one row or null, so if several rows share this id and type, only the
            // first one returned is changed.
            ContactCache mDBContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", userId)
                            .and("type", "=", 1));
            if (mDBContactCache != null) {
                mDBContactCache.setFlagatten(flagatten);
                BaseApplication.getDataBaseUtils().update(mDBContactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as the two-argument overload, but both attention values are set on the row
     * before a single update call writes them.
     */
    public static void UpdateFriendAtten(long userId, int flagatten, int sheflagatten) {
        try {
            ContactCache mDBContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", userId)
                            .and("type", "=", 1));
            if (mDBContactCache != null) {
                mDBContactCache.setFlagatten(flagatten);
                mDBContactCache.setSheflagatten(sheflagatten);
                BaseApplication.getDataBaseUtils().update(mDBContactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's type chooses the kind of row, e.g. 2 targets a group row with that id, matching
     * the codes the UpdateContactCache overloads store.
     */
    public static void UpdateMsgNotice(long id, boolean msgNotice, int type) {
        try {
            ContactCache mDBContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", id)
                            .and("type", "=", type));
            if (mDBContactCache != null) {
                mDBContactCache.setMsgNotice(msgNotice);
                BaseApplication.getDataBaseUtils().update(mDBContactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only name and icon onto the first stored Friend whose ownerid equals the given
     * friend's; the stored row's other fields keep their old values, and a missing row is not
     * created.
     */
    public static void updateFriend(Friend friend) {
        try {
            Friend mDBUpdateFriend = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(Friend.class).where("ownerid", "=", friend.getOwnerid()));
            if (mDBUpdateFriend != null) {
                mDBUpdateFriend.setName(friend.getName());
                mDBUpdateFriend.setIcon(friend.getIcon());
                BaseApplication.getDataBaseUtils().saveOrUpdate(mDBUpdateFriend);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateFriend, this changes every GroupMember row with the friend's ownerid, so the
     * person's name and icon change in all groups. Each row is written on its own, so a
     * DbException partway leaves earlier rows updated and later ones unchanged.
     */
    public static void updateGroupMember(Friend friend) {
        try {
            List<GroupMember> mDBUpdateGroupMember = BaseApplication.getDataBaseUtils().findAll(
                    Selector.from(GroupMember.class).where("ownerid", "=",
                            friend.getOwnerid()));
            if (mDBUpdateGroupMember != null && mDBUpdateGroupMember.size() > 0) {
                for (GroupMember groupMember : mDBUpdateGroupMember) {
                    groupMember.setName(friend.getName());
                    groupMember.setIcon(friend.getIcon());
                    BaseApplication.getDataBaseUtils().saveOrUpdate(groupMember);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A friend's cache row is keyed by its ownerid with type 1, the same id the attention methods
     * above look up. An existing row gets name, icon and both attention flags; otherwise the
     * ContactCache(Friend) constructor builds the new row.
     */
    public static void UpdateContactCache(Friend friend) {
        try {
            ContactCache mContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", friend.getOwnerid())
                            .and("type", "=", 1));
            if (mContactCache != null) {
                mContactCache.setName(friend.getName());
                mContactCache.setIcon(friend.getIcon());
                mContactCache.setFlagatten(friend.getFlagatten());
                mContactCache.setSheflagatten(friend.getSheflagatten());
                BaseApplication.getDataBaseUtils().saveOrUpdate(mContactCache);
            } else {
                ContactCache contactCache = new ContactCache(friend);
                BaseApplication.getDataBaseUtils().saveOrUpdate(contactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are keyed by group.getId() with type 2; an existing row gets only name and icon, so
     * its other stored values, such as the message-notice setting, are kept.
     */
    public static void UpdateContactCache(Group group) {
        try {
            ContactCache mContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", group.getId())
                            .and("type", "=", 2));
            if (mContactCache != null) {
                mContactCache.setName(group.getName());
                mContactCache.setIcon(group.getIcon());
                BaseApplication.getDataBaseUtils().saveOrUpdate(mContactCache);
            } else {
                ContactCache contactCache = new ContactCache(group);
                BaseApplication.getDataBaseUtils().saveOrUpdate(contactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teams are keyed by team.getDid(), not by any other id, with type 3; as with groups, only
     * name and icon are refreshed on an existing row.
     */
    public static void UpdateContactCache(Team team) {
        try {
            ContactCache mContactCache = BaseApplication.getDataBaseUtils().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", team.getDid())
                            .and("type", "=", 3));
            if (mContactCache != null) {
                mContactCache.setName(team.getName());
                mContactCache.setIcon(team.getIcon());
                BaseApplication.getDataBaseUtils().saveOrUpdate(mContactCache);
            } else {
                ContactCache contactCache = new ContactCache(team);
                BaseApplication.getDataBaseUtils().saveOrUpdate(contactCache);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
