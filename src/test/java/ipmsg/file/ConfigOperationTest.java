/*
 * Tests ConfigOperation in a temporary folder. It checks that a missing file is created with its
 * folder and that a value containing '=' round-trips. It also checks that a path naming a folder
 * fails.
 */
package ipmsg.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMissingFileIsCreatedAndAValueWithEqualsIsKept() throws Exception {
		String path = tmp.getRoot() + "/dir/a.conf";
		ConfigOperation config = new ConfigOperation(path);
		assertTrue(new File(path).isFile());
		assertNull(config.getValue("k"));
		config.setValue("k", "a=b");
		config.saveFile();
		assertEquals("a=b", new ConfigOperation(path).getValue("k"));
	}

	@Test
	public void aFileThatCannotBeReadThrows() {
		// The path is an existing folder, so creation is skipped and FileReader fails; the
		// IOException comes back as ConfigurationException.
		assertThrows(ConfigurationException.class, () -> new ConfigOperation(tmp.getRoot().getPath()));
	}
}
