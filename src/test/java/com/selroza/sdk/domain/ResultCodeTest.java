package com.selroza.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest {

    @Test
    public void loginReplyFillsTheAccountAndOnlyAVerifiedOneSkipsRealName() throws Exception {
        ResultCode rc = new ResultCode();
        rc.parseLoginJson(new JSONObject("{\"code\":1,\"msg\":\"ok\",\"username\":\"u1\",\"password\":\"p1\","
                + "\"phone\":\"13800000000\",\"token\":\"t1\",\"avatar\":\"\",\"isRz\":true}"));
        assertEquals(1, rc.code);
        assertEquals("u1", rc.username);
        assertEquals("t1", rc.token);
        assertTrue(rc.isRz);

        ResultCode unverified = new ResultCode();
        unverified.parseLoginJson(new JSONObject("{\"code\":\"1\",\"username\":\"u2\",\"token\":\"t2\"}"));
        assertEquals(1, unverified.code);
        assertFalse(unverified.isRz);
    }

    @Test
    public void failureReplyKeepsCodeAndMessageAndNoAccount() throws Exception {
        ResultCode rc = new ResultCode();
        rc.parseLoginJson(new JSONObject("{\"code\":-7,\"msg\":\"此手机号已经注册过!\"}"));
        assertEquals(-7, rc.code);
        assertEquals("此手机号已经注册过!", rc.msg);
        assertNull(rc.username);
        assertNull(rc.password);
    }

    @Test
    public void trumpetReplyGivesTheWholeListAndNoReplyGivesNoCode() throws Exception {
        ResultCode rc = new ResultCode();
        rc.parseTrumpetJson(new JSONObject("{\"code\":1,\"msg\":\"ok\",\"data\":["
                + "{\"username\":\"u1_1\",\"nickname\":\"小号1\",\"login_time\":\"1700000000\",\"sign\":\"s1\",\"uid\":\"7\"},"
                + "{\"username\":\"u1_2\",\"nickname\":\"小号2\",\"login_time\":\"1700000001\",\"sign\":\"s2\",\"uid\":\"7\"}]}"));
        assertEquals("1", rc.datas.getCode());
        assertEquals(2, rc.mdatas.size());
        assertEquals(1700000001L, Long.parseLong(rc.mdatas.get(1).getLogin_time()));
        assertEquals("s1", rc.mdatas.get(0).getSign());

        assertNull(new ResultCode().datas.getCode());
    }

    @Test
    public void noticeAndIdCheckRepliesKeepDataAsJsonTextAndAgeUnknown() throws Exception {
        ResultCode notice = new ResultCode();
        notice.parseNoticeBoardJson(new JSONObject("{\"code\":1,\"data\":{\"content\":\"维护\",\"url\":\"\",\"status\":1,\"id\":\"3\"}}"));
        assertEquals(1, new JSONObject(notice.data).getInt("status"));

        ResultCode idCheck = new ResultCode();
        idCheck.parseIdCheckJson(new JSONObject("{\"code\":0,\"msg\":\"身份证号有误\",\"data\":\"身份证号有误\"}"));
        assertEquals("身份证号有误", idCheck.data);
        assertFalse(idCheck.isRz);
        assertEquals(-1, idCheck.age);
    }
}
