/*
 * Shows every stored location as a multiple-choice list and lets the user add, rename or delete
 * locations through dialog fragments. populateResult reads all location names from dbUtilities
 * into locationNames and a fresh ArrayAdapter. It runs on each resume and, through
 * handleDialogClose, after any of the three dialogs is dismissed. Ticking rows starts a contextual
 * action mode: selCount drives its title and whether Edit is shown, and its actions read the
 * ticked positions back from the ListView. Each dialog opens and closes its own dbUtilities for
 * its write, while the activity keeps one open helper until onDestroy.
 */
package com.lannonia.stufforganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;

public class ViewLocations extends ActionBarActivity implements DialogCloseListener {

    /**
     * Row ids ticked in the current action mode. It is replaced by a new empty list on each
     * populateResult and cleared when an action finishes.
     */
    ArrayList<Long> idList;
    Cursor locCur;
    ArrayList<LocationRowItem> rowItem;
    ListView locListView;

    SimpleCursorAdapter mAdapter;

    dbUtilities dbutilities;
    Cursor locationsList;
    /**
     * Names backing the adapter, so index equals list position. After a load with no locations it
     * is an empty array, not null.
     */
    String[] locationNames;
    Context context;
    String lastSelectedLocation;
    String addContainerItemAs;

    /**
     * Names collected for the delete dialog. It is sized to the ticked count, so slots after a
     * cancelled scan stay null.
     */
    String[] selectedlocations;

    private ActionMode mActionMode;

    /**
     * Number of ticked rows in the current action mode. onItemCheckedStateChanged keeps it up to
     * date, and it is reset to 0 when the mode ends or an action runs. onPrepareActionMode shows
     * Edit only when it is exactly 1.
     */
    int selCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_locations);

        context = getApplicationContext();

        locListView = (ListView) findViewById(R.id.locations_listView);
        locListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        locListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // A plain tap ticks the row. In CHOICE_MODE_MULTIPLE_MODAL, that starts the
                // contextual action mode if none is running.
                locListView.setItemChecked(position, true);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras. With none, getExtras returns null and this line
        // throws.
        addContainerItemAs = bundle.getString("addContainerItemAs");

        locListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                if (checked) {
                    selCount++;
                    // The id is boxed to a Long, so adding the same row twice stores it twice.
                    idList.add(id);

                } else {
                    selCount--;

                    // A long argument cannot match remove(int), so this is remove(Object). It
                    // drops the first boxed id equal to this one.
                    idList.remove(id);
                }
                // At zero the title keeps its last text.
                if (selCount != 0) {
                    mode.setTitle(selCount + " selected");
                }
                // Invalidating reruns onPrepareActionMode, so Edit's visibility follows the new
                // count.
                mode.invalidate();
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean flag = false;
                switch (item.getItemId()) {
                    case R.id.editLocation:

                        // Edit shows while one row is ticked. An unticked row stays in the
                        // checked positions with the value false. locationNames is the array
                        // behind the adapter, so a list position indexes it directly.
                        SparseBooleanArray checked = locListView.getCheckedItemPositions();
                        lastSelectedLocation = locationNames[checked.keyAt(checked.indexOfValue(true))];
                        EditLocationDialogFragment editLoc = EditLocationDialogFragment.newInstance(lastSelectedLocation);


                        // The tag is the full resource name of the title string, not its displayed
                        // text.
                        editLoc.show(getFragmentManager(), ViewLocations.this.getResources().getResourceName(R.string.title_edit_loation));
                        // Reloads at once, before the rename is written. The fragment's onDismiss
                        // reloads again after the write.
                        populateResult();

                        // Selection state is reset by hand before finishing the mode, so the next
                        // mode starts counting from zero.
                        idList.clear();
                        selCount = 0;

                        mode.finish();

                        flag = true;
                        break;
                    case R.id.deleteLocation:

                        SparseBooleanArray spchecked = locListView.getCheckedItemPositions();
                        // Sized to the ticked rows. An unticked row stays in spchecked with the
                        // value false and is skipped.
                        selectedlocations = new String[locListView.getCheckedItemCount()];
                        // Next free slot in selectedlocations. It counts only names that passed
                        // the container check.
                        int ticked = 0;
                        boolean locHasContainers = false;

                        // SparseBooleanArray keys are in ascending position order, so locations
                        // are checked top to bottom.
                        for (int cnt = 0; cnt < spchecked.size(); cnt++) {
                            if (!spchecked.valueAt(cnt)) {
                                continue;
                            }

                            String locName = locListView.getItemAtPosition(spchecked.keyAt(cnt)).toString();

                            // Every candidate is checked for containers before anything is
                            // deleted. The cursor is closed as soon as its count has been read.
                            Cursor c = dbutilities.getAllContainersFromLocation(locName);
                            boolean holdsContainers = c.getCount() > 0;
                            c.close();

                            if (holdsContainers) {
                                Toast toast = Toast.makeText(context, "Move containers from '" + locName + "' to somewhere else and then delete.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                locHasContainers = true;
                                break;
                            } else {
                                selectedlocations[ticked++] = locListView.getItemAtPosition(spchecked.keyAt(cnt)).toString();
                            }
                        }

                        // One location holding containers cancels the whole delete, including
                        // names already collected. For example, ticking empty 'Garage' above
                        // 'Attic', which holds containers, stores 'Garage', shows the toast for
                        // 'Attic' and opens no dialog.
                        if (locHasContainers == false) {
                            DeleteDialogFragment deleteDialog = DeleteDialogFragment.newInstance(selectedlocations);


                            // The dialog deletes only on confirm. Its dismissal reloads the list
                            // through handleDialogClose.
                            deleteDialog.show(getFragmentManager(), "Delete");

                        }


                        idList.clear();
                        selCount = 0;
                        mode.finish();
                        flag = true;
                        break;
                }
                return flag;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.contextual_action_mode_location, menu);
                return true;
            }

            // Resets only the count. idList is replaced on the next populateResult.
            public void onDestroyActionMode(ActionMode arg0) {
                selCount = 0;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {


                // Editing needs exactly one name, so Edit is hidden for zero or several ticked
                // rows.
                if (selCount == 1) {
                    MenuItem item = menu.findItem(R.id.editLocation);
                    item.setVisible(true);
                } else {
                    MenuItem item = menu.findItem(R.id.editLocation);
                    item.setVisible(false);
                }
                return true;
            }
        });
        // The up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made while the activity was hidden, and on
        // first run it opens the database helper.
        populateResult();
    }

    @Override
    public void handleDialogClose() {
        // Each dialog fragment's onDismiss calls this, so the list reflects any add, rename or
        // delete.
        populateResult();
    }

    /**
     * Builds a numbered list of the ticked names, each starting on a new line. For example, ticked
     * rows 0 'Garage' and 2 'Attic' give "\n1.Garage\n2.Attic". Nothing ticked gives the empty
     * string, because positions missing from checkedItems read as false.
     */
    public String getCheckedItems() {

        String selected_loc = "";
        int j = 0;
        SparseBooleanArray checkedItems = locListView.getCheckedItemPositions();

        for (int i = 0; i < locationNames.length; i++) {

            if (checkedItems.get(i)) {
                j++;
                selected_loc += "\n" + j + "." + locationNames[i];

            }
        }
        return selected_loc;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_locations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result = false;

        // The add dialog writes the new location itself. Its onDismiss then reloads the list.
        if (id == R.id.add_location_new) {


            AddLocationDialogFragment addLoc = new AddLocationDialogFragment();

            addLoc.show(getFragmentManager(), this.getResources().getResourceName(R.string.add_location));
            result = true;
        } else if (id == android.R.id.home) {
            // result stays false here, so the home click is also passed to the superclass.
            finish();
        }
        if (result == false) {

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Turns every row of the cursor into a LocationRowItem holding its location_name, starting
     * from the first row whatever the cursor's position. An empty cursor gives null rather than an
     * empty list, so callers must check the count first, as populateResult does. The cursor is
     * left open and moved past its last row.
     */
    public static ArrayList<LocationRowItem> getLocationArrayFromCursor(Cursor locationsCursor) {


        ArrayList<LocationRowItem> loc = new ArrayList<LocationRowItem>();

        if (locationsCursor.getCount() == 0) {
            loc = null;
        } else {
            locationsCursor.moveToFirst();

            do {
                LocationRowItem locRow = new LocationRowItem();

                locRow.setDisplayName(locationsCursor.getString(locationsCursor.getColumnIndex("location_name")));

                loc.add(locRow);
            } while (locationsCursor.moveToNext());
        }
        return loc;
    }

    /**
     * Opens the database helper on the first call, which onDestroy closes, and reloads all
     * location names into locationNames and the adapter. The order of locationNames is the order
     * of the list.
     */
    public void populateResult() {

        context = getApplicationContext();

        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }

        idList = new ArrayList<Long>();

        locationsList = dbutilities.getAllLocations();


        // With no locations, the list is emptied.
        if (locationsList.getCount() > 0) {

            // rowItem is built from the same cursor, which is why the cursor is moved back to the
            // first row before the names are read.
            rowItem = getLocationArrayFromCursor(locationsList);

            locationsList.moveToFirst();
            locationNames = new String[locationsList.getCount()];


            int cnt = 0;
            // Reads exactly getCount names. The last moveToNext steps past the end, but the loop
            // stops on the count, not on the move's result.
            do {
                locationNames[cnt] = locationsList.getString(locationsList.getColumnIndex("location_name"));
                cnt++;
                locationsList.moveToNext();
            } while (cnt < locationNames.length);


            ArrayAdapter<String> myAdp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, locationNames);
            locListView.setAdapter(myAdp);

        } else {
            locationNames = new String[0];
            locListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, locationNames));
        }
        // Both branches share this close. The helper itself stays open for later reloads.
        locationsList.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on populateResult, run from onResume, having created dbutilities.
        dbutilities.close();
    }


    /**
     * A dialog that renames one location. The old name travels in the fragment arguments and is
     * prefilled in the text field. The Edit button writes the change through a dbUtilities that it
     * opens and closes itself. Any dismissal calls back the host activity, which must implement
     * DialogCloseListener, so the list reloads.
     */
    public static class EditLocationDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {

        String oldName;
        String newName;

        /**
         * The old name is kept in the arguments because they survive fragment recreation, unlike
         * constructor parameters.
         */
        public static EditLocationDialogFragment newInstance(String oldLoc) {

            EditLocationDialogFragment dlg = new EditLocationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("oldLoc", oldLoc);
            dlg.setArguments(bundle);
            return dlg;
        }

        /**
         * The framework recreates fragments through a public no-argument constructor.
         */
        public EditLocationDialogFragment() {
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Activity activity = getActivity();
            ((DialogCloseListener) activity).handleDialogClose();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();

            oldName = getArguments().getString("oldLoc");

            final View dialogView = inflater.inflate(R.layout.edit_location, null);

            final EditText locName = (EditText) dialogView.findViewById(R.id.edit_loc_name);
            locName.setText(oldName);

            builder.setView(dialogView)

                            // Add action buttons
                    .setPositiveButton("Edit", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // A separate helper per click, opened and closed around the single
                            // check and write.
                            dbUtilities dbutilities = new dbUtilities(getActivity());

                            dbutilities.open();

                            String newLoc = locName.getText().toString();

                            // A taken name, including the unchanged old one, only shows a toast,
                            // and the dialog is dismissed either way. For example, renaming "Shed"
                            // to "Shed" reports "Location Exists!" and edits nothing.
                            // An empty name is refused as the add dialog refuses it.
                            if (newLoc.isEmpty()) {
                                Toast toast = Toast.makeText(getActivity(), "Empty Location!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else if (dbutilities.locationFound(newLoc)) {
                                Toast toast = Toast.makeText(getActivity(), "Location Exists!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                dbutilities.editLocation(oldName, newLoc);
                            }
                            dbutilities.close();
                            // Dismissing after the close makes onDismiss reload the list with the
                            // new name in place.
                            dismiss();
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });
            AlertDialog alertDlg = builder.create();
            // The buttons exist only once the dialog is shown, so their colour is set in the show
            // listener.
            alertDlg.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button negativeBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button positiveBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    negativeBtn.setBackgroundColor(getResources().getColor(R.color.color_title));
                    positiveBtn.setBackgroundColor(getResources().getColor(R.color.color_title));

                    negativeBtn.invalidate();
                    positiveBtn.invalidate();
                }
            });

            return alertDlg;
        }
    }

    /**
     * Asks for confirmation, then deletes each name passed in its arguments with one
     * deleteLocation call apiece, using a dbUtilities it opens and closes around the loop. It
     * overrides onDismiss, so the host reloads after confirm or cancel.
     */
    public static class DeleteDialogFragment extends DialogFragment {

        String[] locationsToDelete;


        public static DeleteDialogFragment newInstance(String[] delStr) {

            Bundle bundle = new Bundle();

            bundle.putStringArray("locationsToDelete", delStr);

            DeleteDialogFragment dlg = new DeleteDialogFragment();

            dlg.setArguments(bundle);

            return dlg;
        }

        public DeleteDialogFragment() {
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Activity activity = getActivity();
            ((DialogCloseListener) activity).handleDialogClose();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Delete Location(s)?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dbUtilities dbutilities = new dbUtilities(getActivity());

                            dbutilities.open();

                            // Read from the arguments at click time, so a recreated fragment still
                            // deletes the same names.
                            locationsToDelete = getArguments().getStringArray("locationsToDelete");

                            for (int index = 0; index < locationsToDelete.length; index++) {
                                dbutilities.deleteLocation(locationsToDelete[index]);
                            }
                            dbutilities.close();

                            Toast toast = Toast.makeText(getActivity(), "location(s) deleted", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        // Does nothing itself. The button closes the dialog, and onDismiss still
                        // reloads the list.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }


    /**
     * A dialog that adds one location after refusing an empty or existing name. It writes with its
     * own dbUtilities and makes the host reload on dismissal.
     */
    public static class AddLocationDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();

            final View dialogView = inflater.inflate(R.layout.activity_add_location, null);


            builder.setView(dialogView)
                            // Add action buttons
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            EditText locName = (EditText) dialogView.findViewById(R.id.loc_name);
                            dbUtilities dbutilities = new dbUtilities(getActivity());
                            dbutilities.open();

                            // The field's text is read once for the checks and read again for the
                            // insert. Both reads give the same string.
                            String lname = locName.getText().toString();

                            if (lname == null) {
                                Toast toast = Toast.makeText(getActivity(), "Empty Location!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                if (lname.isEmpty()) {
                                    Toast toast = Toast.makeText(getActivity(), "Empty Location!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    // An existing name only shows a toast. Nothing is written, and
                                    // the dialog closes as usual.
                                    if (dbutilities.locationFound(lname)) {
                                        Toast toast = Toast.makeText(getActivity(), "Location exists!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        dbutilities.addLocation(locName.getText().toString());
                                    }
                                }
                            }
                            dbutilities.close();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling also dismisses, so onDismiss reloads the list even when
                            // nothing was added.
                            AddLocationDialogFragment.this.getDialog().cancel();
                        }
                    });
            // Create the AlertDialog object, show soft input and return.
            AlertDialog alertDlg = builder.create();
            // Asks for the keyboard as soon as the dialog appears, so the name can be typed at
            // once.
            alertDlg.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            alertDlg.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button negativeBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button positiveBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    negativeBtn.setBackgroundColor(getResources().getColor(R.color.color_title));
                    positiveBtn.setBackgroundColor(getResources().getColor(R.color.color_title));

                    negativeBtn.invalidate();
                    positiveBtn.invalidate();
                }
            });
            return alertDlg;
    }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Activity activity = getActivity();
            ((DialogCloseListener) activity).handleDialogClose();
        }
    }
}
