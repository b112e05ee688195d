/*
 * Unit tests for packet and file-list parsing: malformed packets give null, the additional part
 * survives intact, and bad offer entries are skipped.
 */
package ipmsg.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;

import org.junit.Test;

public class ParseTest {
	@Test
	public void malformedPacketsAreNotCommands() {
		assertNull(Command.createCommand("hello".getBytes(), "127.0.0.2"));
		// Both have enough fields but fail on a number: "x" as the packet number and "send" as the
		// command.
		assertNull(Command.createCommand("1:x:tom:pc:32:hi".getBytes(), "127.0.0.2"));
		assertNull(Command.createCommand("1:5:tom:pc:send:hi".getBytes(), "127.0.0.2"));
	}

	@Test
	public void theAdditionalPartKeepsItsNulAndColons() {
		// Encoded in GBK so the Chinese sender name decodes the same way createCommand reads it.
		// The NUL and the colon stay inside the additional part.
		Command com = Command.createCommand("1:5:汤姆:pc:288:hi\0a:b".getBytes(Charset.forName("GBK")), "127.0.0.2");
		assertEquals(5, com.getPacketNo());
		assertEquals(288, com.getFlag());
		assertEquals("汤姆", com.getSenderName());
		assertEquals("hi\0a:b", com.getAdditional());
		assertEquals("127.0.0.2", com.getIp());
	}

	@Test
	public void offerEntriesAreReadInOrderAndABadSizeIsLeftOut() {
		// The third entry's size "zz" is not hex, so only two nodes remain. "4e20" is 20000.
		FileLinkList list = new FileLinkList("127.0.0.2", 9, "0:a.txt:4e20:0:1:\0071:d:0:0:2:\0072:bad:zz:0:1:\007");
		assertEquals(2, list.getFiles().size());
		assertEquals("a.txt", list.getFiles().get(0).getFileName());
		assertEquals(20000, list.getFiles().get(0).getFileLen());
		assertEquals(1, list.getFiles().get(0).getFileKind());
		assertEquals("d", list.getFiles().get(1).getFileName());
		assertEquals(2, list.getFiles().get(1).getFileKind());
	}
}
