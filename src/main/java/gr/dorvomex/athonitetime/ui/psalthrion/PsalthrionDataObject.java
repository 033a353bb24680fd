/*
 * Holds one kathisma's display title and number, and builds the lists the psalter adapter shows:
 * one entry per kathisma and a single section header.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////// PsalthrionDataObject class
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//Each psalthrion entry
public class PsalthrionDataObject {
  protected String mKathismaTitle;
  protected int mKathismaNum;

  public PsalthrionDataObject(String kathismaTitle, int kathismaNum) {
    mKathismaTitle = kathismaTitle;
    mKathismaNum = kathismaNum;
  }

  /**
   * Builds entries for kathismata 1 to 20 in order, so the entry at index i has number i + 1. Each
   * title carries the Greek numeral and the number in parentheses.
   */
  public static ArrayList<PsalthrionDataObject> generateKathismataList(MainActivity mainActivity) {
    mainActivity.getEortologionDBHelper();

    ArrayList<PsalthrionDataObject> results = new ArrayList<>();
    for (int i = 1; i <= 20; ++i) {
      String kathismaTitle = mainActivity.getString(R.string.PSALT_KATHISMA_SMALL) + " " + Utilities.toGreekNumeral(i) + "' (" + i + ")";
      results.add(new PsalthrionDataObject(kathismaTitle, i));
    }
    return results;
  }

  /**
   * The only header sits at sectioned position 0, so every entry comes after it.
   */
  public static ArrayList<PsalthrionSectionedRecyclerViewAdapter.Section> generateSectionHeaders(MainActivity mainActivity) {
    ArrayList<PsalthrionSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(1);
    sections.add(new PsalthrionSectionedRecyclerViewAdapter.Section(0, mainActivity.getString(R.string.PSALT_KATHISMATA)));
    return sections;
  }


}
