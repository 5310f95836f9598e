/*
 * Checks, without starting the program, the rules that opening an IODD and editing its values rest
 * on. Sample IODDs are loaded through a repository holding the IODD 1.1 and 1.0.1 loaders.
 * `findLoader` picks the loader for each path, and `validate` switches the schema check. The
 * checks cover the CRC of an IODD and its language file, schema refusal, the top-level menus each
 * role sees, a menu entry shown under a condition, range checks when values turn into bytes, and
 * the time converter.
 */
package de.dordarix.appl.format;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.OctetsFormatter;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.format.iodd101.Iodd101Loader;
import de.dordarix.appl.format.iodd11.Iodd11Loader;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.menu.MenuTreeItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.scene.control.TreeItem;
import javafx.util.Pair;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that opening an IODD and editing its values rest on: CRC, schema validation, menus per role, value conversion.
 */
class IoddRulesTest {

    static final Path DX1000 = TestApplication.SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1.xml");
    /**
     * `TestApplication.uncheck` lets a static field take the faulty-IODD folder from a method that
     * may throw.
     */
    static final Path FAULTY = TestApplication.uncheck(TestApplication::faultyIodds);
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle("de/dordarix/appl/i18n/messages", Locale.ENGLISH);
    // as MainApplication.FormatModule wires it
    static final EntityLoaderRepository<DeviceEntity> REPOSITORY = new EntityLoaderRepository<>(List.of(
            new Iodd11Loader(Locale.ENGLISH, BUNDLE), new Iodd101Loader(Locale.ENGLISH, BUNDLE)));

    static DeviceEntity load(Path path, boolean validate) {
        // Throws if no loader accepts the path; warnings from loading are ignored.
        return REPOSITORY.findLoader(path).orElseThrow().getEntitySupplier(path, validate, warning -> { }).get();
    }

    @Test
    void crcOfTheIoddAndOfItsLanguageFile() {
        var crc = IoddChecker.checkCrc(DX1000);
        assertTrue(crc.getKey());
        var language = TestApplication.SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1-de.xml");
        // A language file checks out against the CRC taken from its main IODD, but not against an
        // arbitrary one such as "1".
        assertTrue(IoddChecker.checkCrc(language, crc.getValue().get()).getKey());
        assertFalse(IoddChecker.checkCrc(language, "1").getKey());
        assertFalse(IoddChecker.checkCrc(FAULTY.resolve("Dordarix-DX1000-20240116-IODD1.1.xml")).getKey());
    }

    @Test
    void schemaIsCheckedOnlyWhenAsked() {
        assertEquals(4711, load(FAULTY.resolve("Dordarix-DX1000-20240117-IODD1.1.xml"), false).getId());
        var refused = assertThrows(RuntimeException.class, () -> load(FAULTY.resolve("Dordarix-DX1000-20240117-IODD1.1.xml"), true));
        // The cause's message joins an i18n key, the validator's text and two numbers with "|", so
        // the refusal can be translated later.
        assertEquals("i18n|format.validation|cvc-complex-type.4: Attribute 'dataStorage' must appear on element 'Features'|30|76",
                refused.getCause().getMessage());
    }

    @Test
    void eachRoleShowsItsOwnMenus() {
        var all = List.of("Identification", "Observation", "Diagnosis");
        var expected = Map.of(
                DX1000, List.of(List.of(), all, List.of("Parameter"), all, List.of("Parameter"), all),
                TestApplication.SAMPLES.resolve("Dordarix-DX0100-20240115-IODD1.0.1.xml"), List.of(List.of(), List.of("Identification", "Observation"),
                        List.of("Parameter"), List.of("Identification"), List.of("Parameter"), List.of("Identification")));
        // Each role in `values()` order adds two lists: the children found under "Parameter", then
        // those under the other three titles. DX1000 gives its first role nothing under Parameter
        // and all three others. DX0100 shows only Identification from the second role on.
        expected.forEach((path, roles) -> {
            var titles = new ArrayList<List<String>>();
            for (var role : DeviceEntity.UserRole.values()) {
                var menu = load(path, false).getUserRoleMenu(role).orElseThrow();
                titles.add(MenuTreeItem.of(menu, "Parameter").getChildren().stream().map(IoddRulesTest::title).toList());
                titles.add(MenuTreeItem.of(menu, all.toArray(String[]::new)).getChildren().stream().map(IoddRulesTest::title).toList());
            }
            assertEquals(roles, titles, path.toString());
        });
        var specialist = MenuTreeItem.of(load(DX1000, false)
                .getUserRoleMenu(DeviceEntity.UserRole.SPECIALIST).orElseThrow(), "Parameter");
        var parameter = specialist.getChildren().getFirst();
        assertEquals(List.of("Setpoint", "Mode", "Offset", "Gain", "Location label", "Output logic", "Expert settings", "Commands"),
                parameter.getChildren().stream().map(IoddRulesTest::title).toList());
        specialist.collapseAll();
        // `collapseAll` reaches nested nodes too: both "Parameter" and its last child, "Commands",
        // are collapsed.
        assertFalse(parameter.isExpanded() || parameter.getChildren().getLast().isExpanded());
        specialist.expandAll();
        assertTrue(parameter.isExpanded() && parameter.getChildren().getLast().isExpanded());
    }

    @Test
    void conditionedMenuEntryShowsWhileItsConditionHolds() {
        // Variable 65 is the Mode variable, whose values Off, On and Automatic appear in the
        // conversion table below.
        var mode = load(DX1000, false).getAnyVariableEntity(65).orElseThrow();
        var menu = new MenuContainer<Pair<VariableEntity, String>, String>()
                .addChild(new MenuLeaf<>("always"))
                .addChild(new MenuLeaf<>("automatic only", new DeviceEntity.Condition(mode, "Automatic")));
        var tree = MenuTreeItem.of(menu);
        // The tree follows the value slot live: one entry while Mode is not Automatic, two while
        // it is.
        assertEquals(1, tree.getChildren().size());
        mode.getValueSlot().setValue("Automatic");
        assertEquals(2, tree.getChildren().size());
        mode.getValueSlot().setValue("On");
        assertEquals(1, tree.getChildren().size());
    }

    static String title(TreeItem<? extends MenuNode<?, ?>> item) {
        // Untitled nodes show as "-".
        return item.getValue().getTitle().orElse("-");
    }

    @Test
    void valuesConvertWithinTheirRangesOnly() throws Exception {
        var device = load(DX1000, false);
        var octets = new OctetsFormatter();
        // Each case is a variable index, a typed value and either the expected bytes or the
        // refusal message. For example, 1000 gives two bytes, 0x03,0xE8, while 1001 is refused
        // with the range 0 .. 1 000. "Tank 2" takes six bytes plus ten zero bytes, 16 in all, and
        // a 17-character label is refused with the limit 16.
        String[][] cases = {
            {"64", "1000", "0x03,0xE8"}, {"64", "1001", "i18n|domain.datatype.range|1 001|0 .. 1 000"},
            {"66", "-5", "0xFF,0xFB"}, {"66", "-501", "i18n|domain.datatype.range|-501|-500 .. 500"},
            {"67", "1.5", "0x3F,0xC0,0x00,0x00"}, {"67", "0.4", "i18n|domain.datatype.range|0.4|0.5 .. 2"},
            {"65", "Automatic", "0x02"}, {"65", "3", "i18n|domain.datatype.range|3|Off, On, Automatic"},
            {"68", "Tank 2", "0x54,0x61,0x6E,0x6B,0x20,0x32" + ",0x00".repeat(10)}, {"68", "A label too long!", "i18n|domain.datatype.string.excess|A label too long!|16"}};
        for (var c : cases) {
            var converter = device.getAnyVariableEntity(Integer.parseInt(c[0])).orElseThrow().getConverter();
            String result;
            try {
                result = octets.convert(converter.toBytes(c[1]));
            } catch (ConverterException refused) {
                result = refused.getMessage();
            }
            assertEquals(c[2], result, c[0] + " " + c[1]);
        }
    }

    @Test
    void timesRoundIntoTheNextMinuteReadBackWithTheirMirrorAndRefuseDaysNotInTheCalendar() throws Exception {
        var time = ValueConverter.getDefaultTimeConverter(); // as the mappers join it for TimeT
        // A time 0.4 ms short of the next minute rounds up to that minute with zero milliseconds.
        assertEquals("2023-01-01 10:01:00.000", time.toString(time.toBytes("2023-01-01 10:00:59.9996")));
        var mirrored = time.toString(time.toBytes("1980-01-01"));
        assertEquals("1980-01-01 00:00:00.000 (2116-02-07 06:28:16.000)", mirrored);
        // The text with the mirrored time in parentheses parses back to the same bytes, so a shown
        // value can be written again unchanged.
        assertEquals(mirrored, time.toString(time.toBytes(mirrored)));
        // The 30th of February is refused rather than rolled over into March.
        assertThrows(ConverterException.class, () -> time.toBytes("2023-02-30"));
    }
}
