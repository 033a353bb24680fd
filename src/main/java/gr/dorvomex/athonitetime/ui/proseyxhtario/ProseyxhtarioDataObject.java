/*
 * Builds, from the prayer database, the flat list of prayer titles and the matching section
 * headers that the adapter shows. Both methods walk getPrayerGroups in the same order. Because of
 * that, each section's start offset is the index in the prayers list of that group's first title.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.eortologio.db.PrayerGroupModel;

import java.util.ArrayList;

public class ProseyxhtarioDataObject {

    protected String mPrayerTitle;

    public ProseyxhtarioDataObject(String prayerTitle) {
        mPrayerTitle = prayerTitle;
    }

    public static ArrayList<ProseyxhtarioDataObject> generatePrayersList(MainActivity mainActivity) {

        EortologionDBHelper eortologio = mainActivity.getEortologionDBHelper();
        ArrayList<ProseyxhtarioDataObject> data = new ArrayList<ProseyxhtarioDataObject>();
        ArrayList<PrayerGroupModel> prayerGroups = eortologio.getPrayerGroups();
        for(PrayerGroupModel pgm: prayerGroups)
        {
            ArrayList<String> pgPrayerNames = eortologio.getPrayerNamesForGroup(pgm.mId);
            for(String name: pgPrayerNames)
            {
                ProseyxhtarioDataObject prayer = new ProseyxhtarioDataObject(name);
                data.add(prayer);
            }
        }
        return data;
    }

    public static ArrayList<ProseyxhtarioSectionedRecyclerViewAdapter.Section> generateSectionHeaders(MainActivity mainActivity){
        EortologionDBHelper eortologio = mainActivity.getEortologionDBHelper();
        ArrayList<PrayerGroupModel> prayerGroups = eortologio.getPrayerGroups();
        ArrayList<ProseyxhtarioSectionedRecyclerViewAdapter.Section> data =  new ArrayList<>(prayerGroups.size());
        // Running count of titles in earlier groups. Example: groups of 3 and 2 titles give
        // sections starting at 0 and 3. A group with an empty names list still gets a section,
        // which shares its offset with the next one.
        int totalOffset = 0;
        for(PrayerGroupModel pgm: prayerGroups)
        {
            ArrayList<String> pgPrayerNames = eortologio.getPrayerNamesForGroup(pgm.mId);
            // A group whose names list is null gets no section and adds nothing to the offset.
            if(pgPrayerNames != null) {
                ProseyxhtarioSectionedRecyclerViewAdapter.Section section = new ProseyxhtarioSectionedRecyclerViewAdapter.Section(totalOffset, pgm.mName);
                data.add(section);
                totalOffset += pgPrayerNames.size();
            }

        }

        return data;
    }
}
