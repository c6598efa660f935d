/*
 * Calls static helpers directly, on plain values or on files in a temporary folder, with no server
 * running. The tests check how dates are parsed and counted down, how YAML nodes are read and
 * written only in files that exist, which codes renameFile returns, and how the server's system is
 * detected.
 */
package cydelio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cydelio.Cydelio.Functions.Processing;
import cydelio.Cydelio.Functions.YamlProcessing;
import cydelio.PublicMethod.GetInfo;
import cydelio.PublicMethod.Methods;

/** The rules of the helpers that hold no state: Processing's dates, YamlProcessing, Methods.renameFile, GetInfo. */
class HelpersTest {
    @TempDir Path dir;

    @Test
    void datesAreTheLastTwoPartsAndValidThisYear() {
        // Only the last two dash-separated parts count, so a leading year is ignored.
        assertArrayEquals(new int[] {12, 25}, Processing.getUpdatedDate("2024-12-25"));
        assertArrayEquals(new int[] {1, 2}, Processing.getUpdatedDate("1-2"));
        // Fewer than two parts, a part that is not a number, or a day that does not exist this
        // year gives null.
        assertNull(Processing.getUpdatedDate("12"));
        assertNull(Processing.getUpdatedDate("12-x"));
        assertNull(Processing.getUpdatedDate("2-30"));

        LocalDate today = LocalDate.now();
        LocalDate tomorrow = today.plusDays(1);
        assertTrue(Processing.isCurrentDate(today.getMonthValue() + "-" + today.getDayOfMonth()));
        assertFalse(Processing.isCurrentDate(tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth()));
        // Text that cannot be parsed gives -1.
        assertEquals(-1, Processing.getTimeUntilDate("soon"));
        // For today's date the result is the negative time since midnight, so it lies between
        // minus one day and zero.
        long untilToday = Processing.getTimeUntilDate(today.getMonthValue() + "-" + today.getDayOfMonth());
        assertTrue(untilToday <= 0 && untilToday > -86_400_000L, "today's midnight has passed");

        LocalDateTime time = LocalDateTime.of(2024, 3, 4, 5, 6, 7);
        // The array holds month, day, hour, minute and second, without the year, in the system
        // time zone.
        assertArrayEquals(new int[] {3, 4, 5, 6, 7}, Processing.convertTimestampToIntArray(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    @Test
    void yamlValuesAreReadAndWrittenByDottedNodesInExistingFilesOnly() throws Exception {
        String missing = dir.resolve("missing.yml").toString();
        assertNull(YamlProcessing.YamlGetValue(missing, "a"));
        assertFalse(YamlProcessing.YamlIsSet(missing, "a"));
        // A missing file is neither read nor created by a write.
        assertFalse(YamlProcessing.YamlSet(missing, "a", 1));
        assertFalse(Files.exists(Path.of(missing)));

        Path file = dir.resolve("data.yml");
        Files.writeString(file, "name: 名字\nfunctions:\n  a: 1\n");
        // Setting a dotted node creates the nested levels it needs while keeping existing keys and
        // non-ASCII text.
        assertTrue(YamlProcessing.YamlSet(file.toString(), "functions.b.c", true));
        assertEquals(true, YamlProcessing.YamlGetValue(file.toString(), "functions.b.c"));
        assertEquals(1, YamlProcessing.YamlGetValue(file.toString(), "functions.a"));
        assertEquals("名字", YamlProcessing.YamlGetValue(file.toString(), "name"));
        assertFalse(YamlProcessing.YamlIsSet(file.toString(), "functions.d"));
    }

    @Test
    void renameFileMovesOverTheTargetOrSaysWhyNot() throws Exception {
        Path from = Files.writeString(dir.resolve("new.jar"), "new");
        Path to = Files.writeString(dir.resolve("old.jar"), "old");
        // 1 means the target's folder does not exist, 0 means the file was moved over an existing
        // target, and 2 means the source is gone.
        assertEquals(1, Methods.renameFile(from.toString(), dir.resolve("no/such/folder.jar").toString()));
        assertEquals(0, Methods.renameFile(from.toString(), to.toString()));
        assertEquals("new", Files.readString(to));
        assertEquals(2, Methods.renameFile(from.toString(), to.toString()));
        assertEquals("new", Files.readString(to));
    }

    @Test
    void linuxIsUnixLike() {
        // Runs only on Linux, where getServerOS returns 2.
        assumeTrue(System.getProperty("os.name").equals("Linux"));
        assertEquals(2, GetInfo.getServerOS());
    }
}
