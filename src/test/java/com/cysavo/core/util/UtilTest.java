/*
 * Checks GsonHelper's enum and string handling and SequenceHelper's rules for when clips run.
 */
package com.cysavo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cysavo.SdkTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilTest extends SdkTestBase {
    enum Plain { A, B }

    @IgnoreEnumIntConvert
    enum Named { A, B }

    static class Holder {
        Plain plain;
        Named named;
    }

    @Test
    public void gsonWritesEnumsAsOrdinalsUnlessIgnored() {
        Holder h = new Holder();
        h.plain = Plain.B;
        h.named = Named.B;
        String json = GsonHelper.obj2Json(h);
        // Plain writes B as its ordinal 1. Named, marked @IgnoreEnumIntConvert, keeps the name
        // "B". Both read back to B.
        assertEquals("{\"plain\":1,\"named\":\"B\"}", json);
        Holder back = GsonHelper.json2Obj(json, Holder.class);
        assertEquals(Plain.B, back.plain);
        assertEquals(Named.B, back.named);
        // A null or empty string gives null, not an empty JSONObject.
        assertNull(GsonHelper.string2JSONObject(null));
        assertNull(GsonHelper.string2JSONObject(""));
    }

    @Test
    public void sequenceStopsAtFirstFalseAndDropsClipsOutsideARun() {
        List<String> ran = new ArrayList<>();
        List<Boolean> finished = new ArrayList<>();
        SequenceHelper.Sequence seq = SequenceHelper.sequence();
        seq.append(() -> ran.add("before start"));
        // The clip appended before start never runs. The second clip adds "2" and then returns
        // false, so "3" is skipped and finish receives false.
        seq.start("seq")
                .append(() -> ran.add("1"))
                .append(() -> ran.add("2") && false, "failed")
                .append(() -> ran.add("3"))
                .finish(finished::add)
                .run();
        assertEquals(List.of("1", "2"), ran);
        assertEquals(List.of(false), finished);
        // After run, a clip appended and run again does not execute, yet finish still gets true.
        seq.append(() -> ran.add("after run")).finish(finished::add).run();
        assertEquals(List.of("1", "2"), ran);
        assertEquals(List.of(false, true), finished);
    }
}
