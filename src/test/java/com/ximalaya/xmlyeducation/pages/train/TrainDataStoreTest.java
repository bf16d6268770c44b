/*
 * Checks how TrainDataStore pages the exam tab. It starts with a first page of ten exams against a
 * total of twelve and merges a next page that reports a total of thirteen. The merged exams and
 * the new total must land in the exam page, while the train list's own total stays as it was.
 */
package com.ximalaya.xmlyeducation.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.xmlyeducation.bean.exam.ExamBean;
import com.ximalaya.xmlyeducation.bean.exam.ExamDataBean;
import com.ximalaya.xmlyeducation.bean.exam.ExamListBean;
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean;
import com.ximalaya.xmlyeducation.bean.train.TrainListBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** task-center: the exam tab's next page lands in its own slot and its total decides the footer. */
public class TrainDataStoreTest {

    /**
     * Makes count exams with consecutive ids from from, so exams(11, 3) gives ids 11, 12 and 13;
     * every other constructor argument is the same for each exam.
     */
    private static List<ExamBean> exams(long from, int count) {
        List<ExamBean> list = new ArrayList<>();
        for (long id = from; id < from + count; id++) {
            list.add(new ExamBean(id, "考试" + id, 10, 100, 60, 0L, 30, 0L, 1, 0, null, null, null, "必修"));
        }
        return list;
    }

    @Test
    public void nextExamPageUpdatesTheExamTotalNotTheTrainTotal() {
        TrainDataStore store = new TrainDataStore();
        TrainDataBean trainData = new TrainDataBean();
        trainData.setTotalCount(3);
        trainData.setDataList(new ArrayList<>());
        TrainListBean trains = new TrainListBean();
        trains.setData(trainData);
        store.setMainTrainList(trains);
        // Ten exams listed against a total of twelve, so the page does not yet count as
        // consistent.
        store.setMainExamPage(new ExamListBean(12, exams(1, 10)).toExamList(1, 2));
        assertFalse(store.getMainExamPage().isConsistent());

        // Ten plus three makes thirteen, which matches the new total of thirteen, so the page
        // becomes consistent; the train total of 3 set above must stay untouched.
        store.mergeExamData(new ExamDataBean(new ExamListBean(13, exams(11, 3))), 1);

        assertEquals(13, store.getMainExamPage().getList().size());
        assertEquals(Integer.valueOf(13), store.getMainExamPage().getTotalCount());
        assertTrue(store.getMainExamPage().isConsistent());
        assertEquals(Integer.valueOf(3), trainData.getTotalCount());
        // the page header first, then every exam
        assertEquals(14, store.buildMainExamItems().size());
    }
}
