package kd.ssc.task.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.host.Cases;

class LibraryCallsTest {

    @Test
    void listConvertToStringJoinsWithCommas() throws Exception {
        assertEquals("1,2,3", Cases.run("cases/converter-list.json").getString("result"));
    }
}
