/*
 * Tests a command-line fragmenter by running its main on an SDF file and checking the
 * tab-separated lines it prints: molecule title, bit index and fragment text. The run helper swaps
 * System.out for an in-memory buffer around each call, then restores the real stream even when
 * main throws.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class PubChemFragmenterTest {

	private static List<String> run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush with UTF-8 makes each println reach the buffer before it is decoded below.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			PubChemFragmenter.main(args);
		} finally {
			// Restoring in finally keeps a throwing run from leaving later tests printing into
			// this buffer.
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8).lines().toList();
	}

	@Test
	void printsSetBitsOfEachMoleculeInFileOrder() throws Exception {
		List<String> lines = run("src/test/resources/sample.sdf");

		List<String> ethanol = List.of(
				"ethanol\t0\t>= 4 H",
				"ethanol\t9\t>= 2 C",
				"ethanol\t18\t>= 1 O",
				"ethanol\t283\tC-H",
				"ethanol\t284\tC-C",
				"ethanol\t286\tC-O",
				"ethanol\t308\tO-H",
				"ethanol\t344\tC(~C)(~H)",
				"ethanol\t346\tC(~C)(~H)(~O)",
				"ethanol\t352\tC(~C)(~O)",
				"ethanol\t366\tC(~H)(~O)",
				"ethanol\t374\tC(~H)(~H)(~H)",
				"ethanol\t406\tO(~C)(~H)",
				"ethanol\t571\t[#1]-C-O-[#1]");
		// Ethanol's lines come first and must match exactly, in rising bit order.
		assertEquals(ethanol, lines.subList(0, ethanol.size()));

		// the second record has an empty title line: all its lines follow ethanol's and start with null
		List<String> benzene = lines.subList(ethanol.size(), lines.size());
		assertTrue(benzene.stream().allMatch(line -> line.startsWith("null\t")), benzene::toString);
		assertTrue(benzene.contains("null\t0\t>= 4 H"));
		assertFalse(benzene.contains("null\t1\t>= 8 H"));
		assertTrue(benzene.contains("null\t178\t>= 1 any ring size 6"));
		assertTrue(benzene.contains("null\t255\t>= 1 aromatic ring"));
		// The last printed line belongs to the second molecule and is its bit 679.
		assertEquals("null\t679\tC-C-C-C-C-C", benzene.get(benzene.size() - 1));
	}

	@Test
	void failsAsMainPromisesWithoutAReadableFile() {
		// Neither exception is caught by run, so both reach the test directly.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> run());
		assertThrows(FileNotFoundException.class, () -> run("src/test/resources/no-such-file.sdf"));
	}
}
