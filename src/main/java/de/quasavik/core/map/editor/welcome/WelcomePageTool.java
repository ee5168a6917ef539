/*
 * Shows a read-only HTML welcome page loaded from a resource next to this class and turns clicks
 * on special links into editor commands. An activated link's href text is parsed for the form
 * perform...?action=<id>. The id then selects create, meta-data mapping creation or load on the
 * shared MappingEditor. Any other link, or an unknown id, is ignored.
 */
package de.quasavik.core.map.editor.welcome;

import de.quasavik.core.map.editor.MappingEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class WelcomePageTool extends JPanel {

	private static final String HYPERLINK_ACTION_PERFORM_ACTION = "perform";

	private static final String HYPERLINK_PARAM_ACTION = "action";

	private static final String ACTIONID_NEW_MAPPING = "file.new.mapping";

	private static final String ACTIONID_NEW_META_MAPPING = "file.new.metamapping";

	private static final String ACTIONID_OPEN = "file.open";

	private MappingEditor mappingEditor;

	public WelcomePageTool(MappingEditor mappingEditor) {
		this.mappingEditor = mappingEditor;
		init();
	}

	public Component getGui() {
		return this;
	}

	private void init() {
		setLayout(new BorderLayout());

		final JEditorPane htmlView = new JEditorPane("text/html", "");
		htmlView.setEditable(false);
		htmlView.setMargin(null);
		htmlView.setFocusable(false);
		try {
			// The path is resolved relative to this class's package. A load failure is rethrown
			// unchecked, so the panel can't be constructed without the page.
			htmlView.setPage(getClass().getResource("html/welcome.html"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		htmlView.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// getDescription returns the raw href string even when it is not a resolvable
					// URL, which is what the action parsing below needs.
					String ref = e.getDescription();
					handleHyperlink(ref);
				}
			}
		});

		JScrollPane scrollPaneView = new JScrollPane(htmlView);
		scrollPaneView.setBorder(null);
		add(scrollPaneView, BorderLayout.CENTER);
	}

	private void handleHyperlink(String hyperlinkRef) {
		if (hyperlinkRef == null || hyperlinkRef.length() <= 0) {
			return;
		}
		
		// check if link is an action
		if (!hyperlinkRef.startsWith(HYPERLINK_ACTION_PERFORM_ACTION)) {
			return;
		}
		
		// find attachments
		int questionMarkIndex = hyperlinkRef.indexOf('?');
		if (questionMarkIndex == -1) {
			return;
		}
		
		// analyze attachment
		String param = hyperlinkRef.substring(questionMarkIndex + 1);
		// For "perform?action=file.open", param is "action=file.open", the regex matches, and the
		// substring after "action=" is "file.open", which leads to load(). Extra text such as
		// "&x=1" stays in the id, so it matches no constant and is ignored.
		if (param.length() <= 0 || !param.matches(HYPERLINK_PARAM_ACTION + "=.+")) {
			return;
		}

		// get action id
		String action = param.substring(HYPERLINK_PARAM_ACTION.length() + 1);
	
		
		if (ACTIONID_NEW_MAPPING.equals(action)) {
			mappingEditor.create();
		}
		else if (ACTIONID_NEW_META_MAPPING.equals(action)) {
			mappingEditor.createMetaDatenMapping();
		}
		else if (ACTIONID_OPEN.equals(action)) {
			mappingEditor.load();
		}
		
	}
}
