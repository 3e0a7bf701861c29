/*
 * Builds a vertical search form whose field hints and button label come from settings, with
 * built-in defaults. The heading spinner lists the stored headings' labels in the same order as
 * the testate list, so a selected position maps straight back to its Testata. Pressing the button
 * hands the typed text, the heading directory and both dates, as raw text, to the navigation bar's
 * search result.
 */
package GUI;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Testata;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import team.vc.piu.VNPActivity;

/**
 * Search form: text, heading, from and to dates. The button opens the results in the bar.
 */
public class Ricerca extends Tab {

	public Ricerca(Context context) {
		super(context);
		VNPDatabaseCenter database = VNPDatabaseCenter.getInstance();
		// Read once: headings added later are not offered until the tab is rebuilt.
		final List<Testata> testate = database.getTestate();

		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);

		final EditText query = new EditText(context);
		query.setHint(database.getSetting("strCerca", "Cerca").toString());
		form.addView(query);

		List<String> labels = new ArrayList<String>();
		for (Testata testata : testate)
			labels.add(testata.getLabel());
		ArrayAdapter<String> headings = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
		headings.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner heading = new Spinner(context);
		heading.setAdapter(headings);
		form.addView(heading);

		final EditText dal = new EditText(context);
		dal.setHint(database.getSetting("strDal", "Dal").toString());
		// The date input type only changes the keyboard; the text is still passed on as typed, and
		// empty fields as empty strings.
		dal.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		form.addView(dal);

		final EditText al = new EditText(context);
		al.setHint(database.getSetting("strAl", "Al").toString());
		al.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		form.addView(al);

		Button cerca = new Button(context);
		cerca.setText(database.getSetting("strCerca", "Cerca").toString());
		cerca.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fifth argument, the type, is always empty from this form.
				VNPActivity.getNavigationBar().pushSearchResult(query.getText().toString(),
						testate.get(heading.getSelectedItemPosition()).getDirectory(),
						dal.getText().toString(), al.getText().toString(), "");
			}
		});
		form.addView(cerca);

		addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
