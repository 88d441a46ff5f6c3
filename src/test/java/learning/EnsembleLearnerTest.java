/*
 * Checks EnsembleLearner through its package-visible ensemble list. The tests check that numeric
 * predictions are the mean of the members' own predictions, that settings restore the member count
 * and wrapper classes, and that the configuration panel rebuilds the members. The first test sets
 * CueWrapper's static options and empties folds/ before training, because those statics and the
 * cached files are shared across wrappers and tests.
 */
package learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import chef.TestData;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.plugin.WrapperPlugin;

import java.awt.Component;
import java.awt.Container;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.Test;

import wrapper.CueWrapper;
import wrapper.rules.CueRule;
import wrapper.rules.RulesetFactory;

public class EnsembleLearnerTest {

	/**
	 * Lists the simple class names of every member's wrappers in ensemble order, so two learners
	 * compare equal when their members carry the same kinds of wrapper in the same order.
	 */
	static List<String> wrapperClasses(EnsembleLearner learner) {
		List<String> classes = new ArrayList<String>();
		for (EnsembleLearner.EnsembleMember member : learner.ensemble)
			for (WrapperPlugin wrapper : member.wrappers.keySet())
				classes.add(wrapper.getClass().getSimpleName());
		return classes;
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container panel, Class<T> type, String text) {
		for (Component component : panel.getComponents())
			if (type.isInstance(component) && (text == null || text.equals(
					component instanceof JLabel ? ((JLabel) component).getText() : ((AbstractButton) component).getText())))
				return (T) component;
		// The failure names the type and text that were looked for.
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void predictNumericAveragesTheMembersOwnPredictions() throws Exception {
		TestData.emptyFolds();
		CueWrapper.setDefaultRuleSet(RulesetFactory.RuleSet.PITT.rules);
		CueWrapper.ruleOptions = RulesetFactory.RuleSet.PITT.rules;
		CueWrapper.fixedWidth = 10;
		CueWrapper.minimumFrequencyThreshold = .4;
		CueRule.minimumLineCount = 3;
		FeatureTable table = TestData.sampleTable();
		EnsembleLearner learner = new EnsembleLearner();
		// The first argument is the member count, as the settings test shows with 4.
		learner.configure(2, false, false, false);
		learner.train(table, learner.generateConfigurationSettings(), new HashMap<String, Serializable>(),
				new OrderedPluginMap(), null);

		Map<Integer, Integer> foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 1);
		Object context = learner.prepareToPredict(table, table, -1, foldsMap);
		assertNotSame(learner.ensemble.get(0).learner, learner.ensemble.get(1).learner);
		// Only every 25th document is checked, to keep the test short.
		for (int i = 0; i < table.getSize(); i += 25) {
			double sum = 0;
			for (int j = 0; j < learner.ensemble.size(); j++) {
				EnsembleLearner.EnsembleMember member = learner.ensemble.get(j);
				assertEquals("each member has its own cue wrapper", 1, member.wrappers.size());
				// Each member's prediction is rebuilt by hand. The static subfold is set to the
				// member's index, the member's own wrappers are applied to the table, its
				// classifier is reloaded from its stored configuration, and predictNumeric runs on
				// the wrapped table.
				CueWrapper.subfold = j;
				FeatureTable wrapped = member.learner.wrapTableBefore(table, -1, foldsMap, null, member.wrappers, false);
				member.learner.loadClassifierFromSettings(member.learnerConfiguration);
				sum += member.learner.predictNumeric(i, table, wrapped, null);
			}
			// The ensemble must give the mean within 1e-9: members predicting 0.2 and 0.6 give
			// 0.4.
			assertEquals(sum / learner.ensemble.size(), learner.predictNumeric(i, table, table, context), 1e-9);
		}
	}

	@Test
	public void settingsRestoreTheMembersAndTheirWrappers() {
		EnsembleLearner original = new EnsembleLearner();
		// Four members; with this combination of flags, ForwardCueWrapper and ExcuseMeWrapper are
		// among the wrappers, as the asserts below require.
		original.configure(4, true, false, true);
		EnsembleLearner restored = new EnsembleLearner();
		restored.configureFromSettings(original.generateConfigurationSettings());
		assertEquals(4, restored.ensemble.size());
		assertEquals(wrapperClasses(original), wrapperClasses(restored));
		assertTrue(wrapperClasses(restored).contains("ForwardCueWrapper"));
		assertTrue(wrapperClasses(restored).contains("ExcuseMeWrapper"));
	}

	@Test
	public void panelRebuildsTheEnsemble() {
		EnsembleLearner learner = new EnsembleLearner();
		Container panel = (Container) learner.getConfigurationUIForSubclass();
		// Moving the slider to 5 must rebuild the ensemble at once and set the label to "5
		// learners"; find fails the test if no such label exists.
		find(panel, JSlider.class, null).setValue(5);
		assertEquals(5, learner.ensemble.size());
		find(panel, JLabel.class, "5 learners");
		assertTrue(wrapperClasses(learner).contains("BackwardCueWrapper"));

		// Selecting Forward Selection must turn every member's cue wrapper into a forward one and
		// keep five members; the loop also shows that no other kind of wrapper is left.
		find(panel, AbstractButton.class, "Forward Selection").setSelected(true);
		assertEquals(5, learner.ensemble.size());
		for (String wrapper : wrapperClasses(learner))
			assertEquals("ForwardCueWrapper", wrapper);
	}
}
