/*
 * Declares data access operations on WorkManager work records, each keyed by a String id. They
 * cover inserting and deleting, look-ups by id, name, tag, group, state, start time or dependency,
 * paging, counts and unfinished checks, and updates to state, output, schedule time and period
 * start.
 */
package unnamed;

import java.util.List;

public interface WorkRecordDao {
    void deleteWork(String id);

    List getWorkSince(long since);

    List getAllWork();

    List getWorkByName(String name);

    androidx.work.WorkInfo.State getState(String id);

    androidx.work.impl.model.WorkSpec getWorkById(String id);

    void insertWork(androidx.work.impl.model.WorkSpec work);

    List getWorkByTag(String tag);

    List getDependents(String id);

    List getWorkPage(int count);

    int countAll();

    int updatePeriodStart(String id, long startTime);

    List getWorkByGroup(String group);

    List getWorkByStateList(int state);

    void setOutput(String id, androidx.work.Data output);

    List getUnfinished();

    boolean hasUnfinished();

    int getStateCount(String state);

    int countByGroup(String group);

    void markScheduled(String id, long scheduleAt);

    int setState(androidx.work.WorkInfo.State state, String... ids);
}
