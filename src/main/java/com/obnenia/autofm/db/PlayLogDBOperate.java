/*
 * Lazily created singleton wrapping LitePal queries on PlayLogDao rows; each write method ignores
 * a null record, and those that return a result then return false.
 */
package com.obnenia.autofm.db;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

public class PlayLogDBOperate {
    private static PlayLogDBOperate manager;
    /**
     * Touching the database here makes LitePal open or create it once, when the singleton is first
     * built.
     */
    private PlayLogDBOperate() {
        Connector.getDatabase();
    }

    public static synchronized PlayLogDBOperate getInstance()  {
        if (manager == null)    {
            manager = new PlayLogDBOperate();
        }
        return manager;
    }

    /**
     * Matches the mid column, not id, and returns the first row found or null when none match.
     */
    public PlayLogDao getWithId(long entryId)   {
        List<PlayLogDao> pList = LitePal.where("mid = ?", "" + entryId).find(PlayLogDao.class);
        if (pList != null && pList.size() > 0)   {
            return pList.get(0);
        }
        return null;
    }

    public void deleteDb(PlayLogDao log)  {
        if (log != null)  {
            log.delete();
        }
    }

    /**
     * saveOrUpdate inserts a new record or updates an existing one, whereas addDb uses save.
     */
    public boolean saveDb(PlayLogDao log)  {
        boolean saved = false;
        if (log != null)  {
            saved = log.saveOrUpdate();
        }
        return saved;
    }

    public boolean addDb(PlayLogDao log)  {
        boolean saved = false;
        if (log != null)  {
            saved = log.save();
        }
        return saved;
    }

    public void updateDb(PlayLogDao log)  {
        if (log != null)  {
            log.update(log.getId());
        }
    }

    public List<PlayLogDao> getList()  {
        return LitePal.findAll(PlayLogDao.class);
    }

    public List<PlayLogDao> getList(int offset, int limit)  {
        // Newest rows first by id; offset 20 with limit 10 yields rows 21 to 30 in that order.
        return LitePal.order("id desc").limit(limit).offset(offset).find(PlayLogDao.class);
    }

    public List<PlayLogDao> getHistoryList(int offset, int limit)  {
        // Skips rows whose title is null and sorts by updateTime, most recent first.
        return LitePal.where("title not null").order("updateTime desc").limit(limit).offset(offset).find(PlayLogDao.class);
    }

    public int queryCount()  {
        return LitePal.count(PlayLogDao.class);
    }
}
