package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.sdk.barcode.encoder.matrix.Grid;
import app.sdk.billing.ByteString;
import app.sdk.billing.GeneratedMessage;
import app.sdk.billing.MessageLite;
import app.sdk.billing.UnknownFieldSet;
import app.sdk.common.request.Request;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    public static class Inner extends GeneratedMessage {
        static final Inner DEFAULT = new Inner();
        int count;
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public MessageLite getDefaultInstanceForType() { return DEFAULT; }
    }

    public static class Outer extends GeneratedMessage {
        String name = "";
        Inner child = Inner.DEFAULT;
        Inner other = Inner.DEFAULT;
        boolean flag;
        List<String> tags = Arrays.asList("a", "b");
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public ByteString getNameBytes() { return ByteString.copyFromUtf8(name); }
        public void setNameBytes(ByteString bytes) { }
        public Inner getChild() { return child; }
        public void setChild(Inner child) { this.child = child; }
        public Inner getOther() { return other; }
        public void setOther(Inner other) { this.other = other; }
        public boolean getFlag() { return flag; }
        public void setFlag(boolean flag) { this.flag = flag; }
        public List<String> getTagsList() { return tags; }
        public MessageLite getDefaultInstanceForType() { return new Outer(); }
    }

    @Test
    public void printFieldsWritesStringNestedRepeatedAndUnknownFields() {
        Outer message = new Outer();
        message.name = "é\"";
        message.child = new Inner();
        message.child.count = 3;
        message.unknownFields = new UnknownFieldSet();
        message.unknownFields.count = 1;
        message.unknownFields.tags = new int[]{18};
        message.unknownFields.values = new Object[]{7L};
        StringBuilder out = new StringBuilder();
        DeviceUtils.printFields(message, out, 0);
        // Default-valued fields (other, flag) and the name's bytes view are left out.
        assertEquals("\nchild {\n  count: 3\n}\nname: \"\\303\\251\\\"\"\ntags: \"a\"\ntags: \"b\"\n2: 7", out.toString());
    }

    @Test
    public void escapeBytesEscapesQuotesControlAndNonAscii() {
        String escaped = DeviceUtils.escapeBytes(ByteString.copyFromUtf8("a\"'\\\u0001\n\u007fé"));
        assertEquals("a\\\"\\'\\\\\\001\\n\\177\\303\\251", escaped);
    }

    @Test
    public void chooseCompactionPicksModeForText() {
        assertEquals(0, DeviceUtils.chooseCompaction("12345678", 0, 0));
        assertEquals(1, DeviceUtils.chooseCompaction("ABCDEFGHIJKLMNOPQR", 0, 0));
        assertEquals(2, DeviceUtils.chooseCompaction("abcdefghij", 0, 0));
        assertEquals(3, DeviceUtils.chooseCompaction("AB*CD>EF*GH>IJ*KL>", 0, 0));
        assertEquals(4, DeviceUtils.chooseCompaction("A.B,C;D:E.F,", 0, 0));
        assertEquals(5, DeviceUtils.chooseCompaction("éééééé", 0, 0));
        // Text ending before a decision: staying in the current mode is cheapest.
        assertEquals(4, DeviceUtils.chooseCompaction("AB", 0, 4));
    }

    @Test
    public void computeRunPenaltyScoresRunsInsideAndAtEdge() {
        byte[] line = {0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
        Grid rows = new Grid(2, 13);
        Grid cols = new Grid(13, 2);
        for (int i = 0; i < 13; i++) {
            rows.cells[0][i] = line[i];
            rows.cells[1][i] = (byte) (i % 2);
            cols.cells[i][0] = line[i];
            cols.cells[i][1] = (byte) (i % 2);
        }
        // Inner run of seven costs 5, the five at the end cost 3.
        assertEquals(8, DeviceUtils.computeRunPenalty(rows, true));
        assertEquals(0, DeviceUtils.computeRunPenalty(rows, false));
        assertEquals(8, DeviceUtils.computeRunPenalty(cols, false));
    }

    @Test
    public void queryMessageCarriesPriorityAndMessage() {
        Request<?> request = DeviceUtils.queryMessage("m1", "x");
        assertEquals(1, request.priority);
        assertSame(QueryTask.class, request.taskClass);
        QueryMessage message = (QueryMessage) request.callback.task;
        assertEquals("m1", message.msgId);
        assertEquals("x", message.arg);
    }
}
