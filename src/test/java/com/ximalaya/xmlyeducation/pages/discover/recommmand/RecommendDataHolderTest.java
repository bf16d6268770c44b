/*
 * Plain JUnit tests, with no runner, of RecommendDataHolder.parseClassModule. The JSON is written
 * in Gson's lenient form, with unquoted keys and single quotes. One test checks that a class
 * module keeps its ret, its title and only the contents of types 1 and 2, in order. The other
 * checks that a failed response gives a module without data.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassContentBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBaseBean;

import org.junit.Test;

import java.util.List;

public class RecommendDataHolderTest {

    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    @Test
    public void classModuleKeepsCoursesAndBooksAndDropsOtherTypes() {
        // contents has three entries, of types 1, 2 and 9, and the type 9 entry has an empty item.
        JsonObject response = json("{ret:0,msg:'ok',traceId:'t1',timestamp:5,data:{title:'我的班级',data:{"
                + "classId:7,classCode:'C7',className:'一班',studentCount:3,intro:'i',cover:'c',contents:["
                + "{type:1,item:{courseId:11,title:'课程'}},{type:2,item:{bookId:22,title:'书'}},{type:9,item:{}}]}}}");

        ClassModuleBaseBean module = new RecommendDataHolder().parseClassModule(response, new Gson());

        assertEquals(0, module.ret);
        assertEquals("我的班级", module.getData().getTitle());
        List<Object> contents = module.getData().getData().getContents();
        // Of the three entries only two are kept, so type 9 is dropped and the other two keep
        // their order.
        assertEquals(2, contents.size());
        assertTrue(((ClassContentBean) contents.get(0)).getItem() instanceof RecommendCourseBean);
        // The type 2 item is parsed into a BookBean, and its bookId of 22 comes from the JSON.
        assertEquals(22, ((BookBean) ((ClassContentBean) contents.get(1)).getItem()).bookId);
    }

    @Test
    public void failedResponseGivesAnEmptyModule() {
        // There is no data key and ret is -1. The module is still returned, since getData is
        // called on it.
        ClassModuleBaseBean module = new RecommendDataHolder().parseClassModule(json("{ret:-1,msg:'x'}"), new Gson());

        assertNull(module.getData());
    }
}
