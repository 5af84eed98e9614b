/*
 * Drives one running DataSonifier sketch through its own event handlers, as its controls would
 * call them, and checks the fields, tables, dialogs and sound that result. One sketch is started
 * in start() and shared by every test, so state carries over from test to test. Most tests
 * therefore begin with open(), which pauses drawing, stops playback, resets the settings, reloads
 * DATA and clears the rules; tests that change other state put it back before they end. saveRule
 * and sonifyTwoTracks build rules through the rule panel, Play turns matching rows into counts per
 * increment in filteredData, and counts and percents read those back.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ddf.minim.AudioListener;
import g4p_controls.GCheckbox;
import g4p_controls.GEvent;
import g4p_controls.GOption;
import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Each job of the sketch, through the running sketch: one DataSonifier is started
 * (under Xvfb and the ALSA null device) and its handlers are called as its controls call them.
 *
 * Counts per hour in DATA (start 00:00:00, increment 1 hour; bucket 1 holds 00:00:00 only,
 * bucket k holds (k-2 h, k-1 h]):
 *            bucket 1  2  3  4  5  6
 * alice             2  0  0  4  0  0
 * bob               1  2  1  0  2  0   (01:00:00 is in bucket 2, 01:00:01 in bucket 3)
 * bob + login       1  0  0  0  1  0
 * carol             0  0  1  1  0  1
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataSonifierTest {
	/**
	 * Fifteen event lines under a header, with several times set exactly on an hour so that the
	 * bucket edges are tested: 01:00:00 lands in bucket 2 and 01:00:01 in bucket 3.
	 */
	static final String DATA = "time,user,action\n"
		+ "2026-03-01 00:00:00,alice,login\n"
		+ "2026-03-01 00:00:00,alice,view\n"
		+ "2026-03-01 00:00:00,bob,login\n"
		+ "2026-03-01 00:30:00,bob,view\n"
		+ "2026-03-01 01:00:00,bob,logout\n"
		+ "2026-03-01 01:00:01,bob,edit\n"
		+ "2026-03-01 01:30:00,carol,edit\n"
		+ "2026-03-01 02:10:00,alice,view\n"
		+ "2026-03-01 02:20:00,alice,edit\n"
		+ "2026-03-01 02:30:00,carol,login\n"
		+ "2026-03-01 02:40:00,alice,view\n"
		+ "2026-03-01 03:00:00,alice,logout\n"
		+ "2026-03-01 03:30:00,bob,login\n"
		+ "2026-03-01 04:00:00,bob,view\n"
		+ "2026-03-01 04:30:00,carol,view\n";
	/**
	 * Column indexes in the header line; column 0 is the time stamp column that the sketch uses by
	 * default.
	 */
	static final int USER = 1, ACTION = 2;

	/**
	 * Shared by every test, and only the first test is given an order, so any test may follow any
	 * other and must not rely on what an earlier one left.
	 */
	static DataSonifier sketch;
	/**
	 * Temporary folder for the data file and for the rules, gap and sound files that the tests
	 * write.
	 */
	static File dir;
	static File csv;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("sonifier").toFile();
		csv = new File(dir, "events.csv");
		Files.writeString(csv.toPath(), DATA);
		sketch = new DataSonifier();
		// Starts the sketch on its own animation thread, so setup() runs while this method goes on
		// to poll.
		PApplet.runSketch(new String[] { "DataSonifier" }, sketch);
		// Polls for up to 600 × 100 ms, or 60 s, until setup() has finished.
		for (int wait = 0; sketch.vLine4 == null && wait < 600; wait++) {
			Thread.sleep(100);  // vLine4 is the last thing setup() makes
		}
		// The draw loop stays stopped, so frames run only when a test calls redraw() or loop().
		pause();
	}

	// stops the draw loop and waits for the frame in progress to end
	static void pause() throws InterruptedException {
		sketch.noLoop();
		int frame;
		do {
			// If the count did not change over half a second, no frame was running; a frame that
			// was in progress moves the count, and the loop tries again.
			frame = sketch.frameCount;
			Thread.sleep(500);
		} while (frame != sketch.frameCount);
	}

	/**
	 * Puts the sketch into a known state: paused, not playing, options showing, increment 1,
	 * threshold 1 and per-track normalization, then loads DATA and empties every rule that an
	 * earlier test saved.
	 */
	static void open() throws Exception {
		pause();
		if (sketch.playing) {
			sketch.togglePlaying();
		}
		sketch.showOptions();
		sketch.txtIncrement.setText("1");
		sketch.txtThreshold.setText("1");
		sketch.optionNormal_pertrack.setSelected(true);
		sketch.fileSelected(csv);
		sketch.clearRules();
	}

	// edits rule n as a user would: a name, option 1, option 4 if value4 is given, one track, Apply
	static void saveRule(int n, String name, int track, int column1, String value1, int column4, String value4) {
		// Selecting the rule and firing its handler loads that rule's stored settings into the
		// fields; a cleared rule comes back with every box unticked, so only the track ticked
		// below is set.
		sketch.dropRule.setSelected(n);
		sketch.dropRule_click1(sketch.dropRule, GEvent.SELECTED);
		sketch.txtRuleName.setText(name);
		sketch.checkbox_enable1.setSelected(true);
		sketch.filterCol1.setSelected(column1);
		// The column handler refills filterVal1 with that column's values, so the value index can
		// only be looked up after it.
		sketch.filterCol1_click1(sketch.filterCol1, GEvent.SELECTED);
		sketch.filterVal1.setSelected(sketch.getDropListIndex(value1, column1));
		if (value4 != null) {
			sketch.checkbox_enable4.setSelected(true);
			sketch.filterCol4.setSelected(column4);
			sketch.filterCol4_click1(sketch.filterCol4, GEvent.SELECTED);
			sketch.filterVal4.setSelected(sketch.getDropListIndex(value4, column4));
		}
		GCheckbox[] tracks = { sketch.checkTrack1, sketch.checkTrack2, sketch.checkTrack3, sketch.checkTrack4 };
		// The track argument counts from 1, while the array counts from 0.
		tracks[track - 1].setSelected(true);
		sketch.buttonSaveRule_click1(sketch.buttonSaveRule, GEvent.CLICKED);
	}

	// alice to track 1, bob to track 2, then Play (with the draw loop paused)
	static void sonifyTwoTracks() throws Exception {
		open();
		saveRule(0, "alice", 1, USER, "alice", 0, null);
		saveRule(1, "bob", 2, USER, "bob", 0, null);
		// Play computes the counts and starts playback; with the loop paused, no frame advances
		// the row.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
	}

	static int[] counts(int track) {
		// Rows 0 to sonifiedRows inclusive, so six buckets give an array of seven; row 0 holds 0
		// in every expected array here.
		int[] counts = new int[sketch.sonifiedRows + 1];
		for (int row = 0; row <= sketch.sonifiedRows; row++) {
			// The track argument is the index into filteredData, counting from 0, so 0 is track 1.
			counts[row] = sketch.filteredData[track].getInt(row, "value");
		}
		return counts;
	}

	static double[] percents(int track) {
		double[] percents = new double[sketch.sonifiedRows + 1];
		for (int row = 0; row <= sketch.sonifiedRows; row++) {
			percents[row] = sketch.filteredData[track].getDouble(row, "valueAsPercent");
		}
		return percents;
	}

	// runs action, which opens a JOptionPane; closes it and returns its message
	static String dialogMessage(Runnable action) throws Exception {
		Thread thread = new Thread(action);
		thread.start();
		// Polls every open window for up to 200 × 100 ms, or 20 s, until a showing JDialog
		// appears.
		for (int wait = 0; wait < 200; wait++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					// The option pane is taken as the dialog's first content component; its
					// message is read after the dialog closes.
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					// Disposes the dialog on the Swing thread, and keeps retrying for up to 50 ×
					// 200 ms until the action's thread has returned from the call that showed it.
					for (int tries = 0; thread.isAlive() && tries < 50; tries++) {
						SwingUtilities.invokeAndWait(window::dispose);
						thread.join(200);
					}
					return pane.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		// fail() throws, so nothing is returned here; its generic return type only satisfies the
		// compiler.
		return fail("no dialog was shown");
	}

	// the loudest sample that reaches the line out in the second after action; the null device
	// plays faster than real time, so every buffer is listened to rather than sampled
	static float loudestAfter(Runnable action) throws InterruptedException {
		float[] loudest = { 0 };
		AudioListener listener = new AudioListener() {
			public void samples(float[] mono) {
				// Mono buffers go to the stereo method with the same array as both channels; only
				// the left channel is measured.
				samples(mono, mono);
			}

			public void samples(float[] left, float[] right) {
				for (float sample : left) {
					loudest[0] = Math.max(loudest[0], Math.abs(sample));
				}
			}
		};
		// Waits for up to 300 × 10 ms for the mix to fall silent, so sound left over from an
		// earlier test is not credited to this action.
		for (int wait = 0; wait < 300 && sketch.out.mix.level() != 0; wait++) {
			Thread.sleep(10);
		}
		sketch.out.addListener(listener);
		action.run();
		// Everything that reaches the output within one second of the action is measured, after
		// which the listener is removed.
		Thread.sleep(1000);
		sketch.out.removeListener(listener);
		return loudest[0];
	}

	@Test
	@Order(1)
	void startLoadsAudioAndShowsOnlyTheLoadPanel() {
		assertNotNull(sketch.out);
		assertNotNull(sketch.track1);
		assertNotNull(sketch.track2);
		assertNotNull(sketch.track3);
		assertNotNull(sketch.track4);
		assertNotNull(sketch.trackKick);
		assertTrue(sketch.pnlLoad.isVisible());
		// Before a file is loaded, the time stamp list holds only this prompt.
		assertEquals("Open a data file first", sketch.listTimeStampColumn.getSelectedText());
		assertFalse(sketch.pnlFilter.isVisible());
		assertFalse(sketch.pnlOptions.isVisible());
		assertFalse(sketch.pnlTransport.isVisible());
		assertFalse(sketch.pnlNormalizationOptions.isVisible());
		assertFalse(sketch.pnlTrack1.isVisible());
	}

	@Test
	void openingADataFileFillsTheListsAndShowsThePanels() throws Exception {
		open();
		// Fifteen data rows and three columns: the header line is not counted as a row.
		assertEquals(15, sketch.rows);
		assertEquals(3, sketch.columns);
		sketch.filterCol4.setSelected(ACTION);
		assertEquals("action", sketch.filterCol4.getSelectedText());
		sketch.listTimeStampColumn.setSelected(USER);
		assertEquals("user", sketch.listTimeStampColumn.getSelectedText());
		sketch.listTimeStampColumn.setSelected(0);
		// The start and end fields show the first and last time stamps in column 0.
		assertEquals("2026-03-01 00:00:00", sketch.txtStartTime.getText());
		assertEquals("2026-03-01 04:30:00", sketch.txtEndTime.getText());
		assertEquals(sketch.parseDate("2026-03-01 04:30:00"), sketch.endDate);
		assertTrue(sketch.pnlFilter.isVisible());
		assertTrue(sketch.pnlTransport.isVisible());
		assertTrue(sketch.pnlTrack4.isVisible());

		// A null file, as when the file chooser is cancelled, keeps the file that is already
		// loaded along with its rows.
		sketch.fileSelected(null);
		assertEquals("events.csv", sketch.fileName);
		assertEquals(15, sketch.rows);
	}

	@Test
	void aTimeStampColumnWithoutDatesIsRefused() throws Exception {
		open();
		sketch.listTimeStampColumn.setSelected(USER);
		sketch.listTimeStampColumn_click1(sketch.listTimeStampColumn, GEvent.SELECTED);
		// The column is taken even though its values are not dates; the start and end fields then
		// report that instead of a date.
		assertEquals(USER, sketch.TimeStampColumn);
		assertEquals("Not a valid date column", sketch.txtStartTime.getText());
		assertEquals("Not a valid date column", sketch.txtEndTime.getText());
		// Puts column 0 back, because the sketch is shared with later tests.
		sketch.listTimeStampColumn.setSelected(0);
		sketch.listTimeStampColumn_click1(sketch.listTimeStampColumn, GEvent.SELECTED);
	}

	@Test
	void updateSettingsTakesTheFields() throws Exception {
		open();
		sketch.txtIncrement.setText("0.5");
		sketch.txtThreshold.setText("2");
		// The start uses slashes and the end uses dashes, both without seconds, so two of the
		// formats that parseDate accepts are used here.
		sketch.txtStartTime.setText("2026/03/01 01:00");
		sketch.txtEndTime.setText("2026-03-01 03:00");
		sketch.btnUpdateSettings_click1(sketch.btnUpdateSettings, GEvent.CLICKED);
		assertEquals(0.5f, sketch.increment);
		assertEquals(2, sketch.threshold);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(format.parse("2026-03-01 01:00"), sketch.startDate);
		assertEquals(format.parse("2026-03-01 03:00"), sketch.endDate);
	}

	@Test
	void aRuleIsSavedListedAndLoadedBack() throws Exception {
		open();
		saveRule(2, "bob's logins", 2, USER, "bob", ACTION, "login");
		// A saved rule keeps, for each option, a 0/1 enabled flag, a column index and a value,
		// plus a 0/1 output flag for each track; here only output2 is set because track 2 was
		// ticked.
		assertEquals(1, sketch.ruleArgs.getInt(2, "enabled1"));
		assertEquals(USER, sketch.ruleArgs.getInt(2, "column1"));
		assertEquals("bob", sketch.ruleArgs.getString(2, "value1"));
		assertEquals(1, sketch.ruleArgs.getInt(2, "enabled4"));
		assertEquals("login", sketch.ruleArgs.getString(2, "value4"));
		assertEquals(1, sketch.ruleArgs.getInt(2, "output2"));
		assertEquals(0, sketch.ruleArgs.getInt(2, "output1"));
		sketch.dropRule.setSelected(2);
		assertEquals("bob's logins", sketch.dropRule.getSelectedText());

		// Loading the empty rule 0 and then rule 2 shows that loading clears the fields and then
		// restores every saved setting.
		sketch.dropRule.setSelected(0);
		sketch.dropRule_click1(sketch.dropRule, GEvent.SELECTED);
		assertFalse(sketch.checkbox_enable1.isSelected());
		assertFalse(sketch.checkTrack2.isSelected());
		sketch.dropRule.setSelected(2);
		sketch.dropRule_click1(sketch.dropRule, GEvent.SELECTED);
		assertTrue(sketch.checkbox_enable1.isSelected());
		assertTrue(sketch.checkbox_enable4.isSelected());
		assertEquals("user", sketch.filterCol1.getSelectedText());
		assertEquals("bob", sketch.filterVal1.getSelectedText());
		assertEquals("login", sketch.filterVal4.getSelectedText());
		assertTrue(sketch.checkTrack2.isSelected());
		assertFalse(sketch.checkTrack1.isSelected());
		assertEquals("bob's logins", sketch.txtRuleName.getText());

		saveRule(3, "last", 1, 0, "2026-03-01 04:30:00", 0, null);  // found only in the last row
		assertEquals("2026-03-01 04:30:00", sketch.ruleArgs.getString(3, "value1"));
	}

	@Test
	void aRuleAppliedUntickedSendsNothing() throws Exception {
		open();
		sketch.optionNormal_none.setSelected(true);
		// Even with no rule saved, Play completes with every percent at 0, so a largest count of 0
		// does not stop it.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);  // no rule sends anything: the largest count is 0
		assertTrue(sketch.readyToPlay);
		assertArrayEquals(new double[7], percents(0));
		sketch.showOptions();
		saveRule(0, "alice", 1, USER, "alice", 0, null);
		// Saving again with the master box unticked keeps the rule but turns it off, so track 1
		// gets a count of 0 in every bucket while bob's rule still counts.
		sketch.checkbox_enableMaster.setSelected(false);
		sketch.buttonSaveRule_click1(sketch.buttonSaveRule, GEvent.CLICKED);
		saveRule(1, "bob", 2, USER, "bob", 0, null);
		assertTrue(sketch.checkbox_enableMaster.isSelected());  // rule 2 shows its own box
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertArrayEquals(new int[7], counts(0));
		assertArrayEquals(new int[] { 0, 1, 2, 1, 0, 2, 0 }, counts(1));

		sketch.btnShowOptions_click1(sketch.btnShowOptions, GEvent.CLICKED);
		sketch.dropRule.setSelected(0);
		sketch.dropRule_click1(sketch.dropRule, GEvent.SELECTED);
		// The unticked master box was saved with rule 0; ticking it and saving again brings back
		// alice's counts of 2 and 4.
		assertFalse(sketch.checkbox_enableMaster.isSelected());
		sketch.checkbox_enableMaster.setSelected(true);
		sketch.buttonSaveRule_click1(sketch.buttonSaveRule, GEvent.CLICKED);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertArrayEquals(new int[] { 0, 2, 0, 0, 4, 0, 0 }, counts(0));
	}

	@Test
	void rulesAreExportedAndImported() throws Exception {
		open();
		saveRule(3, "carol", 4, USER, "carol", 0, null);
		// The file is given without an extension, and the export is expected to write rules.csv.
		sketch.exportFilters(new File(dir, "rules"));
		File exported = new File(dir, "rules.csv");
		assertTrue(Files.readString(exported.toPath()).contains("carol"));

		sketch.clearRules();
		assertEquals(0, sketch.ruleArgs.getInt(3, "output4"));
		sketch.importFilters(exported);
		assertEquals(1, sketch.ruleArgs.getInt(3, "output4"));
		assertEquals("carol", sketch.ruleArgs.getString(3, "value1"));
		sketch.dropRule.setSelected(3);
		assertEquals("carol", sketch.dropRule.getSelectedText());

		// The data file has none of the rule columns, so the import reports an error, and the
		// assertions that follow check that the rules already loaded are left as they were.
		assertEquals("Error importing rules.", dialogMessage(() -> sketch.importFilters(csv)));
		assertEquals("carol", sketch.ruleArgs.getString(3, "ruleName"));
		assertEquals(1, sketch.ruleArgs.getInt(3, "output4"));
	}

	@Test
	void normalizationGivesTheValueAsPercentOfItsMethod() throws Exception {
		// Percent is the normalized value times 25, where the normalized value is 1 plus the z
		// value. Alice's bucket 1 has z = (2 − 3) / 1 = −1, which gives 0 %, and bucket 4 has z =
		// +1, which gives 2 × 25 = 50 %.
		sonifyTwoTracks();  // alice 0 2 0 0 4 0 0, bob 0 1 2 1 0 2 0
		// per track: alice has mean 3, deviation 1; bob mean 1 (whole number), deviation the root of 0.5;
		// a bucket under the threshold (here every count of 0) is left out and keeps 0 %
		double bobTwo = (float) (1 + 1 / Math.sqrt(0.5)) * 100.0 / 4;  // the sketch reads the z value as a float
		assertArrayEquals(new double[] { 0, 0, 0, 0, 50, 0, 0 }, percents(0), 1e-9);
		assertArrayEquals(new double[] { 0, 25, bobTwo, 25, 0, bobTwo, 0 }, percents(1), 1e-9);

		sketch.showOptions();
		sketch.optionNormal_global.setSelected(true);
		// The six non-zero counts 2, 4, 1, 2, 1 and 2 give a mean of 12 / 6 = 2 and a variance of
		// 6 / 6 = 1. Alice's 4 gives z = 2 and so 75 %, while bob's 1 gives z = −1 and so 0 %.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);  // global: mean 2, deviation 1
		assertArrayEquals(new double[] { 0, 25, 0, 0, 75, 0, 0 }, percents(0), 1e-9);
		assertArrayEquals(new double[] { 0, 0, 25, 0, 0, 25, 0 }, percents(1), 1e-9);

		sketch.showOptions();
		sketch.optionNormal_none.setSelected(true);
		// Without normalization, each count is divided by the largest count overall, 4: bob's 2
		// becomes 50 %.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);  // none: percent of the largest count, 4
		assertArrayEquals(new double[] { 0, 50, 0, 0, 100, 0, 0 }, percents(0), 1e-9);
		assertArrayEquals(new double[] { 0, 25, 50, 25, 0, 50, 0 }, percents(1), 1e-9);

		// a rule with no option enabled sends every row to track 3, with a count in the last bucket;
		// its mean is 2 (whole numbers) per track, 15 / 6, and globally with alice and bob, 27 / 12
		sketch.showOptions();
		sketch.dropRule.setSelected(2);
		sketch.dropRule_click1(sketch.dropRule, GEvent.SELECTED);
		sketch.checkTrack3.setSelected(true);
		sketch.buttonSaveRule_click1(sketch.buttonSaveRule, GEvent.CLICKED);
		// Per bucket, the track 3 counts add up every line of DATA: for example, bucket 4 holds
		// the three alice lines from 02:10 to 02:40 and carol's 02:30 line, which makes 5.
		int[] all = { 0, 3, 2, 2, 5, 2, 1 };
		GOption[] methods = { sketch.optionNormal_pertrack, sketch.optionNormal_global };
		// Per track, the squared deviations from a mean of 2 are 1, 0, 0, 9, 0 and 1, which add up
		// to 11 over 6 buckets. Globally, alice adds 4 and bob adds 2, which gives 17 over 12.
		double[] deviations = { Math.sqrt(11 / 6.0), Math.sqrt(17 / 12.0) };  // over every bucket to the last
		for (int method = 0; method < 2; method++) {
			sketch.showOptions();
			methods[method].setSelected(true);
			sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
			double[] percents = percents(2);
			for (int bucket = 1; bucket <= 6; bucket++) {
				// Rounded through a float, as the sketch reads the z value, so that the results
				// agree to 1e-9.
				double zValue = (float) (1 + (all[bucket] - 2) / deviations[method]);
				assertEquals(zValue * 100 / 4, percents[bucket], 1e-9, "method " + method + ", bucket " + bucket);
			}
		}
	}

	@Test
	void playCountsEventsPerIncrementAndStopsAtTheEnd() throws Exception {
		open();
		saveRule(0, "alice", 1, USER, "alice", 0, null);
		saveRule(1, "bob", 2, USER, "bob", 0, null);
		saveRule(2, "bob", 3, USER, "bob", ACTION, "login");
		saveRule(3, "carol", 4, USER, "carol", 0, null);
		sketch.optionNormal_none.setSelected(true);
		// Slider position 4 plays one row per frame, as in playbackSpeedFollowsTheSlider.
		sketch.sliderSpeed.setValue(4);
		sketch.sliderSpeed_change1(sketch.sliderSpeed, GEvent.VALUE_CHANGING);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		// Play hides the filter panel.
		assertFalse(sketch.pnlFilter.isVisible());
		assertEquals(6, sketch.sonifiedRows);
		assertArrayEquals(new int[] { 0, 2, 0, 0, 4, 0, 0 }, counts(0));
		assertArrayEquals(new int[] { 0, 1, 2, 1, 0, 2, 0 }, counts(1));
		// Counts only bob's login lines, at 00:00 in bucket 1 and 03:30 in bucket 5.
		assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 1, 0 }, counts(2));
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 0, 1 }, counts(3));
		assertTrue(sketch.playing);
		sketch.btnShowOptions_click1(sketch.btnShowOptions, GEvent.CLICKED);
		// Playing again rebuilds the counts instead of adding to them, so carol's buckets still
		// read 1, 1 and 1.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);  // carol's 04:30 is not counted again
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 0, 1 }, counts(3));

		// from bucket 5 on, with bob's tracks off, only carol's last beat has a count to sound;
		// the frame that plays it shows its date (the end of bucket 6)
		sketch.bSwitch2.click = false;
		sketch.bSwitch3.click = false;
		// Moving the slider to 5 sets the current row to 5, and the next frame plays from there.
		sketch.sliderTime.setValue(5);
		sketch.sliderTime_change1(sketch.sliderTime, GEvent.VALUE_CHANGING);
		int frame = sketch.frameCount;
		// redraw() asks for one frame while the loop is paused; the lambda parks for up to 600 ×
		// 100 ms until the frame count moves, so the sound of that frame falls inside the measured
		// second.
		float loudest = loudestAfter(() -> {
			sketch.redraw();
			for (int wait = 0; sketch.frameCount == frame && wait < 600; wait++) {
				LockSupport.parkNanos(100_000_000);
			}
		});
		// Switches 2 and 3 are turned back on for the tests that follow.
		sketch.bSwitch2.click = true;
		sketch.bSwitch3.click = true;
		assertTrue(loudest > 0);
		assertEquals("Sun 2026/03/01 05:00:00 AM", sketch.lblTimeDisplay.getText());

		// With the loop running, playback moves on until it stops at the last bucket, 6, and the
		// button goes back to Play.
		sketch.loop();
		for (int wait = 0; sketch.playing && wait < 600; wait++) {
			Thread.sleep(100);
		}
		pause();
		assertFalse(sketch.playing);
		assertEquals(6, sketch.currentRow);
		assertEquals("Play", sketch.btnPlay.getText());
	}

	@Test
	void aStartOrEndTimeThatIsNoDateIsReported() throws Exception {
		open();
		sketch.txtStartTime.setText("soon");
		sketch.btnUpdateSettings_click1(sketch.btnUpdateSettings, GEvent.CLICKED);
		// The error shows up only when Play is pressed, not when the settings are updated, and
		// playback does not start.
		String message = dialogMessage(() -> sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED));
		assertEquals("Error setting the start date.  Timestamp column not recognized.", message);
		assertTrue(sketch.pnlFilter.isVisible());
		assertFalse(sketch.playing);

		sketch.txtStartTime.setText("2026-03-01 00:00:00");
		sketch.txtEndTime.setText("later");
		sketch.btnUpdateSettings_click1(sketch.btnUpdateSettings, GEvent.CLICKED);
		message = dialogMessage(() -> sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED));
		assertEquals("Error setting the end date.  Timestamp column not recognized.", message);
		assertFalse(sketch.playing);
	}

	@Test
	void aRowWithoutADateIsLeftOutAndTheEndTimeMayPassTheData() throws Exception {
		open();
		File gap = new File(dir, "gap.csv");
		// Only bob's 00:30 line loses its date, so bob's bucket 2 drops from 2 to 1 while every
		// other count stays the same.
		Files.writeString(gap.toPath(), DATA.replace("2026-03-01 00:30:00", "unknown"));
		sketch.fileSelected(gap);
		// An end time one hour after the last event still gives six buckets; the counts do not
		// change.
		sketch.txtEndTime.setText("2026-03-01 05:00:00");
		sketch.btnUpdateSettings_click1(sketch.btnUpdateSettings, GEvent.CLICKED);
		saveRule(0, "alice", 1, USER, "alice", 0, null);
		saveRule(1, "bob", 2, USER, "bob", 0, null);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertArrayEquals(new int[] { 0, 2, 0, 0, 4, 0, 0 }, counts(0));
		assertArrayEquals(new int[] { 0, 1, 1, 1, 0, 2, 0 }, counts(1));  // bob's 00:30 has no date
	}

	@Test
	void pauseResumeReplayAndShowHideOptions() throws Exception {
		sonifyTwoTracks();
		assertTrue(sketch.playing);
		// Play while playing pauses without moving the row, so a later Play resumes at the row
		// that was set, 3.
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertFalse(sketch.playing);
		sketch.currentRow = 3;
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertTrue(sketch.playing);
		assertEquals(3, sketch.currentRow);

		// At the last row, Play starts again from row 0.
		sketch.currentRow = sketch.sonifiedRows;
		sketch.togglePlaying();
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertTrue(sketch.playing);
		assertEquals(0, sketch.currentRow);

		// Showing the options pauses playback, and the button's label switches between Show
		// Options and Hide Options.
		sketch.btnShowOptions_click1(sketch.btnShowOptions, GEvent.CLICKED);
		assertFalse(sketch.playing);
		assertTrue(sketch.pnlFilter.isVisible());
		assertEquals("Hide Options", sketch.btnShowOptions.getText());
		sketch.btnShowOptions_click1(sketch.btnShowOptions, GEvent.CLICKED);
		assertFalse(sketch.pnlFilter.isVisible());
		assertEquals("Show Options", sketch.btnShowOptions.getText());
	}

	@Test
	void theTimeSliderMovesTheCurrentRow() throws Exception {
		sonifyTwoTracks();
		// The slider's end limit is the number of buckets, 6.
		assertEquals(6, sketch.sliderTime.getEndLimit());
		sketch.sliderTime.setValue(3);
		sketch.sliderTime_change1(sketch.sliderTime, GEvent.VALUE_CHANGING);
		assertEquals(3, sketch.currentRow);
	}

	@Test
	void volumeSpeedAndModulationReachGainAndPitch() throws Exception {
		sonifyTwoTracks();
		sketch.sliderVolume.setValue(10);
		sketch.sliderVolume_change1(sketch.sliderVolume, GEvent.VALUE_CHANGING);
		assertEquals(10, sketch.volumeAdjust);
		// bob, bucket 1: 25 % under per-track normalization
		assertEquals(20 * Math.log(0.25) + 10, sketch.getGain(1, 1), 1e-4);
		sketch.checkModVolume.setSelected(false);
		assertEquals(10, sketch.getGain(1, 1));
		sketch.checkModVolume.setSelected(true);

		assertEquals(44100, sketch.getPitch(1, 1));
		sketch.checkModPitch.setSelected(true);
		sketch.checkModPitch_clicked2(sketch.checkModPitch, GEvent.SELECTED);
		assertTrue(sketch.optPitchUp.isVisible());
		// At 25 %, bob's bucket is 25 points below 50; at 400 per point that gives 10,000, which
		// pitch up adds to the sample rate and pitch down takes away.
		assertEquals(44100 + 10000, sketch.getPitch(1, 1));  // sample rate (25 - 50) * 400
		sketch.showOptions();
		sketch.optionNormal_global.setSelected(true);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertEquals(44100 + 10000, sketch.getPitch(1, 2));  // bob's 25 % globally
		sketch.showOptions();
		sketch.optionNormal_none.setSelected(true);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		assertEquals(44100 + 10000, sketch.getPitch(1, 1));  // and with no normalization
		// The two pitch options exclude each other, so selecting down clears up.
		sketch.optPitchDown.setSelected(true);
		assertFalse(sketch.optPitchUp.isSelected());
		assertEquals(44100 - 10000, sketch.getPitch(1, 1));
		sketch.optPitchUp.setSelected(true);
		sketch.checkModPitch.setSelected(false);
		sketch.checkModPitch_clicked2(sketch.checkModPitch, GEvent.DESELECTED);
		assertFalse(sketch.optPitchUp.isVisible());

		// Slider position 3 gives 2 frames per row; the volume is then set back to 0 for later
		// tests.
		sketch.sliderSpeed.setValue(3);
		sketch.sliderSpeed_change1(sketch.sliderSpeed, GEvent.VALUE_CHANGING);
		assertEquals(2, sketch.playbackSpeed);
		sketch.sliderVolume.setValue(0);
		sketch.sliderVolume_change1(sketch.sliderVolume, GEvent.VALUE_CHANGING);
	}

	@Test
	void theKickIntervalTakesOnlyPositiveWholeNumbers() throws Exception {
		sketch.checkBeat.setSelected(true);
		sketch.checkBeat_clicked1(sketch.checkBeat, GEvent.SELECTED);
		assertTrue(sketch.txtKickInterval.isVisible());
		// Only "4" is accepted; zero, a negative number, a non-number and empty text each leave
		// the interval at 4.
		for (String text : new String[] { "4", "0", "-2", "x", "" }) {
			sketch.txtKickInterval.setText(text);
			sketch.txtKickInterval_change1(sketch.txtKickInterval, GEvent.CHANGED);
			assertEquals(4, sketch.kickInterval, text);
		}
		// kick.wav peaks at 29,492; gainKick takes it down 10 dB
		assertEquals(29492 / 32768.0 * Math.pow(10, -10 / 20.0), loudestAfter(() -> sketch.trackKick.trigger()), 0.01);
		sketch.checkBeat.setSelected(false);
		sketch.checkBeat_clicked1(sketch.checkBeat, GEvent.DESELECTED);
		assertFalse(sketch.txtKickInterval.isVisible());
	}

	@Test
	void trackPanelsTestTheSampleAndSetThePan() throws Exception {
		// The test button of track 2 has to put sound on the line out.
		assertTrue(loudestAfter(() -> sketch.btnTest2_click1(sketch.btnTest2, GEvent.CLICKED)) > 0);

		sketch.sliderPan3.setValue(0.33f);
		assertEquals(1 / 3f, sketch.sliderPan3.getValueF(), 1e-6);  // the slider sticks to 7 ticks
		sketch.sliderPan3_change1(sketch.sliderPan3, GEvent.VALUE_CHANGING);
		// The slider handler hands its value to the pan control of track 3.
		assertEquals(1 / 3f, sketch.pan3.pan.getLastValue(), 1e-6);
	}

	@Test
	void theTrackSwitchesToggleOnAClick() throws Exception {
		pause();
		// Track 1's switch flips on each click and back again, while track 2's switch does not
		// change.
		clickTrack1Switch();
		assertFalse(sketch.bSwitch1.click);
		assertTrue(sketch.bSwitch2.click);
		clickTrack1Switch();
		assertTrue(sketch.bSwitch1.click);
	}

	// TRACK 1 is drawn at 510..522, 80..92: a click there as the window sends it
	static void clickTrack1Switch() {
		// Press, release and click, in that order, sent at 515, 85 inside the switch, as a real
		// mouse click arrives from the window.
		for (int action : new int[] { MouseEvent.PRESS, MouseEvent.RELEASE, MouseEvent.CLICK }) {
			sketch.postEvent(new MouseEvent(null, 0, action, 0, 515, 85, PApplet.LEFT, 1));
		}
	}

	@Test
	void track1PlaysTheSampleChosenForIt() throws Exception {
		File wav = new File(dir, "tone.wav");
		// 8000 samples of a sine wave at amplitude 8000, stored as 16-bit little-endian bytes, low
		// byte first, to match the format below; at 44100 Hz this is about 0.18 s of sound.
		byte[] samples = new byte[2 * 8000];
		for (int i = 0; i < 8000; i++) {
			short value = (short) (8000 * Math.sin(i * 0.1));
			samples[2 * i] = (byte) value;
			samples[2 * i + 1] = (byte) (value >> 8);
		}
		AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, 8000), AudioFileFormat.Type.WAVE, wav);

		Object before = sketch.track1;
		sketch.track1Change(wav);
		assertNotSame(before, sketch.track1);
		assertEquals(wav, sketch.track1Sample);
		assertTrue(loudestAfter(() -> sketch.btnTest1_click1(sketch.btnTest1, GEvent.CLICKED)) > 0);

		Object chosen = sketch.track1;
		// The CSV file is not audio, so the load is refused and the tone from the WAV file keeps
		// playing on the test button.
		sketch.track1Change(csv);  // no sound: track 1 keeps its sample
		assertSame(chosen, sketch.track1);
		assertEquals(wav, sketch.track1Sample);
		assertTrue(loudestAfter(() -> sketch.btnTest1_click1(sketch.btnTest1, GEvent.CLICKED)) > 0);
	}

	@Test
	void escapeDoesNotEndTheSketch() throws Exception {
		pause();
		// ESC, key code 27: the sketch is expected to clear the key so that Processing does not
		// exit.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, PApplet.ESC, 27, false));
		assertEquals(0, sketch.key);
		assertFalse(sketch.exitCalled());
	}

	@Test
	void filterOptionsMustAllMatchAndMatchByContaining() throws Exception {
		// Rule slot 5 is never written by saveRule, so open() leaves it empty. Row numbers here
		// count the first event line as 1.
		open();
		// row 13: 2026-03-01 03:30:00, bob, login
		String[][] options = { { "1", "bo" }, { "2", "log" }, { "1", "o" }, { "2", "in" } };
		// Options are enabled one at a time and kept on, so each pass checks that all of the
		// options enabled so far must match, and that a value matches when the cell contains it,
		// such as "bo" in "bob".
		for (int option = 1; option <= 4; option++) {
			sketch.ruleArgs.setInt(5, "enabled" + option, 1);
			sketch.ruleArgs.setInt(5, "column" + option, Integer.parseInt(options[option - 1][0]));
			sketch.ruleArgs.setString(5, "value" + option, options[option - 1][1]);
			assertTrue(sketch.checkFilter(13, 5), "option " + option);
			sketch.ruleArgs.setString(5, "value" + option, "alice");
			assertFalse(sketch.checkFilter(13, 5), "option " + option);
			sketch.ruleArgs.setString(5, "value" + option, options[option - 1][1]);
		}
		// Row 1 is alice's login: "log" and "in" are found in its action, but "bo" is not found in
		// its user, so the rule does not match.
		assertFalse(sketch.checkFilter(1, 5));  // alice, login
	}

	@Test
	void parseDateReadsFourFormats() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(format.parse("2026-03-01 04:05:06"), sketch.parseDate("2026-03-01 04:05:06"));
		assertEquals(format.parse("2026-03-01 04:05:06"), sketch.parseDate("2026/03/01 04:05:06"));
		assertEquals(format.parse("2026-03-01 04:05:00"), sketch.parseDate("2026/03/01 04:05"));
		assertEquals(format.parse("2026-03-01 04:05:00"), sketch.parseDate("2026-03-01 04:05"));
		// A date that puts the month first and has no time matches none of the four formats, so
		// parseDate gives null.
		assertNull(sketch.parseDate("03/01/2026"));
	}

	@Test
	void thresholdLeavesSmallerCountsOutOfNormalization() throws Exception {
		open();
		sketch.txtThreshold.setText("2");
		sketch.btnUpdateSettings_click1(sketch.btnUpdateSettings, GEvent.CLICKED);
		saveRule(0, "alice", 1, USER, "alice", 0, null);
		saveRule(1, "bob", 2, USER, "bob", 0, null);
		sketch.btnPlay_click1(sketch.btnPlay, GEvent.CLICKED);
		// With a threshold of 2, alice's counts keep a mean of 3 and a deviation of 1, so 4 still
		// gives 50 %; bob's counts of 1 are left out and stay at 0 %.
		assertEquals(50, percents(0)[4], 1e-9);  // alice's counts, 2 and 4, are all at the threshold
		assertEquals(0, percents(1)[1]);  // bob's single events are left out
		assertEquals(0, percents(1)[3]);
	}

	@Test
	void valueAsPercentIsCappedAt100() throws Exception {
		open();
		// A normalized value of 2 gives 2 × 25 = 50; a value of 5 would give 125, so the result is
		// capped at 100.
		sketch.filteredData[0].setDouble(1, "normalizedValue", 2);
		assertEquals(50, sketch.getValueAsPercent(0, 1));
		sketch.filteredData[0].setDouble(1, "normalizedValue", 5);
		assertEquals(100, sketch.getValueAsPercent(0, 1));
	}

	@Test
	void playbackSpeedFollowsTheSlider() {
		// Frames per row for slider positions 0 to 4: a higher position plays faster.
		int[] framesPerRow = { 8, 6, 3, 2, 1 };
		for (int slider = 0; slider <= 4; slider++) {
			assertEquals(framesPerRow[slider], sketch.getPlaybackSpeed(slider), "slider " + slider);
		}
	}
}
