/*
 * Finds chord fingerings on a six-string fretboard and converts stored board coordinates into
 * screen positions. Start must run first: it builds the table of chord types, which are semitone
 * lists keyed by suffix, and loads three XML assets of position, fret and width data; SetValues
 * and SetDeltas must follow before hit tests or searches. FindChord2 scans a four-fret window,
 * collects candidate nodes per string and passes them to CheckChord, which expands same-string
 * alternatives into variations, filters them by critical notes and lets ArrangeFingers assign
 * fingers or reject them. Results go into one shared Chord, so each search or GetVariation call
 * overwrites the previous one. ReverseChord and ReverseChord2 work in the other direction, naming
 * chord types from note names.
 */
package com.mimeza;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds every lookup table plus the mutable search state; searches share fields such
 * as fNodeList, mVariations, mInterval and mFindChord, so each new search replaces whatever the
 * previous one left there.
 */
public class Chords {

    private static final String TAG = "MyActivity";
    /**
     * getScale returns an array that this class indexes by a semitone offset from 0 to 11.
     */
    private Scales mScales;
    /**
     * Groups built by CheckChord, one for each string that ended up with more than one candidate
     * node in the current window.
     */
    private List<SameString> mSameString;
    /**
     * Direction FindChord2 takes when a window fails: true retries at atPosition + 1, false
     * retries at atPosition - 1.
     */
    public boolean clickedNext = true;
    /**
     * Candidate fingerings from the last CheckChord run; FindChord2 applies entry 0 and
     * GetVariation steps through the others.
     */
    private List<Variations> mVariations;
    /**
     * Index of the next variation GetVariation will apply; FindChord2 sets it to 1 because it has
     * already applied entry 0.
     */
    private int currentvariation;
    /**
     * The one Chord object that FindChord2 and GetVariation clear, refill and return, so callers
     * holding an earlier result see it change.
     */
    private Chord mFindChord;
    /**
     * Distinct interval values placed in the current window, with bass and root both stored as 0;
     * FindChord2 compares its size with the interval count to tell whether every chord tone was
     * found.
     */
    private List<Integer> mAddedNotes;
    /**
     * Multiplier applied to stored x coordinates; until SetValues runs it is 0, so every computed
     * x is 0.
     */
    private float iWidth;
    private float iHeight;
    private float screenHeight;
    /**
     * Vertical offset that Contains and ContainsW add after dividing it by scaleValue; GetPosition
     * and ContainsString do not add it.
     */
    private float firstImageY;
    /**
     * Interval set chosen by the last GetInterval call; CheckChord and ArrangeFingers read it for
     * the critical-note filters.
     */
    private Intervals mInterval;
    /**
     * Chord suffix to semitone list; the key " " is the plain triad that GetInterval falls back to
     * when no suffix is present.
     */
    protected HashMap<String, Intervals> mIntervalsMap;
    /**
     * Short HTML label for each key in mIntervalsMap, used by GetChordNames4.
     */
    protected HashMap<String, String> mIntervalsMapHtml;
    /**
     * Longer HTML label, filled only for the keys added up to "mMaj7" in CreateIntervalsMap; later
     * keys have no entry here.
     */
    protected HashMap<String, String> mIntervalsMapHtmlFull;

    /**
     * A set of candidate nodes that all lie on one string; for each variation, CheckChord keeps
     * exactly one node from each set.
     */
    private class SameString {
        /**
         * 999 until the first AddNode, so an empty group matches none of the string numbers 1 to
         * 6.
         */
        int mString = 999;
        public List<FingersNode> mStringLists = new ArrayList<FingersNode>();

        public SameString() {

        }

        /**
         * Every node added through AddSameStringNode has the same string, so the assignment below
         * only changes mString on the first call.
         */
        public void AddNode(FingersNode mNode) {
            mStringLists.add(mNode);
            mString = mNode.string;
        }

        public int GetString() {
            return mString;
        }

        /**
         * Empties the node list but leaves mString unchanged.
         */
        public void Clear() {
            mStringLists.clear();
        }
    }

    /**
     * Linear search returning the first group for the string, or null when there is none;
     * AddSameStringNode uses null to decide whether to create a group.
     */
    private SameString GetSameString(int mString) {
        for (int i = 0; i < mSameString.size(); i++) {
            if (mSameString.get(i).GetString() == mString)
                return mSameString.get(i);
        }
        return null;
    }

    /**
     * The first node seen on a string opens a new group and later nodes join it; the else branch
     * repeats the lookup rather than storing its result.
     */
    private void AddSameStringNode(FingersNode m) {
        if (GetSameString(m.string) == null) {
            SameString s = new SameString();
            s.AddNode(m);
            mSameString.add(s);
        } else
            GetSameString(m.string).AddNode(m);
    }

    /**
     * Empties each group before dropping them, so any list still holding a group sees no stale
     * nodes.
     */
    private void ClearSameStrings() {
        for (int i = 0; i < mSameString.size(); i++)
            mSameString.get(i).Clear();
        mSameString.clear();
    }

    public int GetVariationSize() {
        return mVariations.size();
    }

    public int GetCurrentVariation() {
        return currentvariation;
    }

    /**
     * No bounds check: GetVariation resets the index to 0 only when it equals the variation count,
     * so a larger value makes GetVariation return null.
     */
    public void SetCurrentVariation(int v) {
        currentvariation = v;
    }

    /**
     * Must be called before any search or hit test. It first builds the interval tables and
     * working lists, then parses three asset files, each in its own try block so that one missing
     * or malformed file does not stop the other two from loading.
     */
    public void Start(Context context, String posfileName, String frefileName) {
        mIntervalsMap = new HashMap<String, Intervals>();
        mIntervalsMapHtml = new HashMap<String, String>();
        mIntervalsMapHtmlFull = new HashMap<String, String>();
        CreateIntervalsMap();
        mSameString = new ArrayList<SameString>();
        mVariations = new ArrayList<Variations>();
        mAddedNotes = new ArrayList<Integer>();
        sameStringNodes = new ArrayList<FingersNode>();
        mFindChord = new Chord();
        mScales = new Scales();
        transPosableCollection = new ArrayList<Chord>();

        // The position asset holds "position" elements, each with id, x and y children whose first
        // text node is an integer.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(context.getAssets().open(posfileName));
            // These maps are created only after open and parse succeed, so a parse failure leaves
            // them with their previous value, which is null on the first call.
            positionsDataCollection = new HashMap<Integer, float[]>();
            string1PosCollection = new HashMap<Integer, float[]>();
            string2PosCollection = new HashMap<Integer, float[]>();
            string3PosCollection = new HashMap<Integer, float[]>();
            string4PosCollection = new HashMap<Integer, float[]>();
            string5PosCollection = new HashMap<Integer, float[]>();
            string6PosCollection = new HashMap<Integer, float[]>();
            // Reset here and again in the frets block, so the search starts with an empty
            // candidate list.
            fNodeList = new ArrayList<FingersNode>();

            // normalize text representation
            doc.getDocumentElement().normalize();
            NodeList listOfPositions = doc.getElementsByTagName(KEY_TAG);
            for (int s = 0; s < listOfPositions.getLength(); s++) {

                Node firstPositionNode = listOfPositions.item(s);
                if (firstPositionNode.getNodeType() == Node.ELEMENT_NODE) {
                    float[] _c = new float[2];

                    Element firstPositionElement = (Element) firstPositionNode;

                    // id value
                    NodeList firstNameList = firstPositionElement.getElementsByTagName(KEY_ID);
                    Element firstNameElement = (Element) firstNameList.item(0);

                    NodeList textFNList = firstNameElement.getChildNodes();
                    // parseInt throws on text that is not an integer; the generic catch below then
                    // ends the loop, keeping the entries added so far.
                    int _id = Integer.parseInt(textFNList.item(0).getNodeValue().trim());

                    // x coord value
                    NodeList xList = firstPositionElement.getElementsByTagName(KEY_X);
                    Element lastNameElement = (Element) xList.item(0);
                    NodeList textLNList = lastNameElement.getChildNodes();
                    // x and y are parsed as integers and widened to float, so text such as "12.5"
                    // throws instead of loading.
                    float _x = Integer.parseInt(textLNList.item(0).getNodeValue().trim());

                    // y coord value
                    NodeList yList = firstPositionElement.getElementsByTagName(KEY_Y);
                    Element YElement = (Element) yList.item(0);
                    NodeList text = YElement.getChildNodes();
                    float _y = Integer.parseInt(text.item(0).getNodeValue()
                            .trim());

                    // Adding child data

                    _c[0] = _x;
                    _c[1] = _y;
                    // The full map keeps raw coordinates for every id; the per-string maps below
                    // receive separate arrays, so zeroing x there does not touch this entry.
                    positionsDataCollection.put(_id, _c);

                    // The last decimal digit of the id selects the string: id 35 goes to string 5,
                    // id 3 to string 3.
                    int string = lastDigit(_id);

                    float[] _v = new float[2];
                    _v[0] = _x;
                    _v[1] = _y;

                    // Ids below 10 get x set to 0 in the per-string copy only;
                    // positionsDataCollection keeps their real x.
                    if (_id < 10)
                        _v[0] = 0f;

                    // Ids ending in 0, 7, 8 or 9 fall through to default and go into no per-string
                    // map.
                    switch (string) {
                        case 1:
                            string1PosCollection.put(_id, _v);
                            break;
                        case 2:
                            string2PosCollection.put(_id, _v);
                            break;
                        case 3:
                            string3PosCollection.put(_id, _v);
                            break;
                        case 4:
                            string4PosCollection.put(_id, _v);
                            break;
                        case 5:
                            string5PosCollection.put(_id, _v);
                            break;
                        case 6:
                            string6PosCollection.put(_id, _v);
                            break;
                        default:
                    }
                }
            }
        } catch (
                IOException e)

        {
            // An IOException, for example from a missing asset, is logged with its message and the
            // remaining loads still run.
            Log.e("Error", e.getMessage());
        } catch (
                Exception e)

        {
            // Parser configuration errors, malformed XML and bad numbers end up here with a
            // generic message.
            Log.e("Error", "Loading exception");
        }

        // The fret asset uses the same element and child tags as the position asset but fills only
        // fretsDataCollection.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(context.getAssets().open(frefileName));
            fretsDataCollection = new HashMap<Integer, float[]>();
            fNodeList = new ArrayList<FingersNode>();

            // normalize text representation
            doc.getDocumentElement().normalize();
            NodeList listOfFrets = doc.getElementsByTagName(KEY_TAG);
            for (int s = 0; s < listOfFrets.getLength(); s++) {

                Node firstFretNode = listOfFrets.item(s);
                if (firstFretNode.getNodeType() == Node.ELEMENT_NODE) {
                    float[] _c = new float[2];

                    Element firstFretElement = (Element) firstFretNode;

                    // id value
                    NodeList firstNameList = firstFretElement.getElementsByTagName(KEY_ID);
                    Element firstNameElement = (Element) firstNameList.item(0);

                    NodeList textFNList = firstNameElement.getChildNodes();
                    int _id = Integer.parseInt(textFNList.item(0).getNodeValue().trim());

                    // x coord value
                    NodeList xList = firstFretElement.getElementsByTagName(KEY_X);
                    Element lastNameElement = (Element) xList.item(0);
                    NodeList textLNList = lastNameElement.getChildNodes();
                    float _x = Integer.parseInt(textLNList.item(0).getNodeValue().trim());

                    // y coord value
                    NodeList yList = firstFretElement.getElementsByTagName(KEY_Y);
                    Element YElement = (Element) yList.item(0);
                    NodeList text = YElement.getChildNodes();
                    float _y = Integer.parseInt(text.item(0).getNodeValue()
                            .trim());

                    // Adding child data

                    _c[0] = _x;
                    _c[1] = _y;
                    fretsDataCollection.put(_id, _c);
                }
            }

        } catch (IOException e) {
            Log.e("Error", e.getMessage());
        } catch (Exception e) {
            Log.e("Error", "Loading exception");
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The width asset name is fixed in code; each "rect" element carries a width in "w"
            // and a position id in "p".
            Document doc = db.parse(context.getAssets().open("rects5.xml"));
            widthDataCollection = new HashMap<Integer, Integer>();

            // normalize text representation
            doc.getDocumentElement().normalize();
            NodeList listOfPositions = doc.getElementsByTagName("rect");
            for (int s = 0; s < listOfPositions.getLength(); s++) {

                Node firstPositionNode = listOfPositions.item(s);
                if (firstPositionNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element firstPositionElement = (Element) firstPositionNode;

                    // width value
                    NodeList firstNameList = firstPositionElement
                            .getElementsByTagName("w");
                    Element firstNameElement = (Element) firstNameList.item(0);

                    NodeList textFNList = firstNameElement.getChildNodes();
                    int _w = Integer.parseInt(textFNList.item(0).getNodeValue().trim());

                    // position id value
                    NodeList lastNameList = firstPositionElement
                            .getElementsByTagName("p");
                    Element lastNameElement = (Element) lastNameList.item(0);

                    NodeList textLNList = lastNameElement.getChildNodes();
                    // p is a position id: ContainsString and ContainsW look up widths using keys
                    // from the position maps.
                    int _string = Integer.parseInt(textLNList.item(0).getNodeValue().trim());

                    // Widths for ids below 10 are doubled, so w 12 is stored as 24.
                    if (_string < 10)
                        _w *= 2;

                    // A repeated position id overwrites the earlier width.
                    widthDataCollection.put(_string, _w);

                }
            }
        } catch (IOException e) {
            Log.e("Error", e.getMessage());
        } catch (Exception e) {
            Log.e("Error", "Loading exception");
        }
    }

    /**
     * Field initializers run when the object is constructed, before Start is ever called, so these
     * null assignments do not undo what Start loads even though they appear after it.
     */
    protected HashMap<Integer, float[]> positionsDataCollection = null;
    protected HashMap<Integer, float[]> string1PosCollection = null;
    protected HashMap<Integer, float[]> string2PosCollection = null;
    protected HashMap<Integer, float[]> string3PosCollection = null;
    protected HashMap<Integer, float[]> string4PosCollection = null;
    protected HashMap<Integer, float[]> string5PosCollection = null;
    protected HashMap<Integer, float[]> string6PosCollection = null;
    /**
     * Nodes that CheckChord moves out of fNodeList into same-string groups.
     */
    private List<FingersNode> sameStringNodes;

    public HashMap<Integer, float[]> fretsDataCollection = null;
    /**
     * Position id to half-width source in stored units; the ContainsString and ContainsW hit tests
     * scale it by iWidth.
     */
    protected HashMap<Integer, Integer> widthDataCollection = null;

    protected List<Chord> chordsDataCollection = null;
    protected List<Chord> transPosableCollection = null;

    /**
     * Candidate nodes for the current window: FindChord2 fills it, CheckChord removes muted and
     * same-string entries, and it is applied directly when no variation survives.
     */
    private List<FingersNode> fNodeList = null;

    /**
     * Must run before GetPosition, GetFret or any hit test; until then the float fields hold 0 and
     * every scaled coordinate is 0.
     */
    public void SetValues(float iWidth, float iHeight, float firstImageY) {
        this.iWidth = iWidth;
        this.iHeight = iHeight;
        this.firstImageY = firstImageY;
    }

    /**
     * Linear search that returns the first stored chord whose name and position both match, or
     * null.
     */
    public Chord FindChord(String chordName, int position) {
        for (int i = 0; i < chordsDataCollection.size(); i++) {
            if (chordsDataCollection.get(i).name.equals(chordName)
                    && chordsDataCollection.get(i).position == position) {
                return chordsDataCollection.get(i);

            }
        }
        return null;
    }

    /**
     * Writes one node into the Chord's finger maps. Keys are the map's current size, so entries
     * are appended in call order, and values encode fret * 10 + string: finger 2 at fret 3 on
     * string 4 adds 34 to f2, records note (4, 3) and maps tone 34 to the node's note.
     */
    private void PutFingers(FingersNode nn, Chord fc) {
        int finger = nn.finger;
        int fret = nn.fret;
        int string = nn.string;
        int tone = nn.note;

        // Fret 0 is raised to 1 before encoding, so a muted node at fret 0 or at fret 1 encodes to
        // the same fm value.
        if (fret == 0)
            fret = 1;
        switch (finger) {
            // Open strings store only the string number and record fret 0 in notes.
            case 0:
                fc.f0.put(fc.f0.size(), string);
                fc.AddtoNotes(string, 0);
                fc.AddtoTones(string, tone);
                break;
            case 1:
                fc.f1.put(fc.f1.size(), (fret * 10) + string);
                fc.AddtoNotes(string, fret);
                fc.AddtoTones((fret * 10) + string, tone);
                break;
            case 2:
                fc.f2.put(fc.f2.size(), (fret * 10) + string);
                fc.AddtoNotes(string, fret);
                fc.AddtoTones((fret * 10) + string, tone);
                break;
            case 3:
                fc.f3.put(fc.f3.size(), (fret * 10) + string);
                fc.AddtoNotes(string, fret);
                fc.AddtoTones((fret * 10) + string, tone);
                break;
            case 4:
                fc.f4.put(fc.f4.size(), (fret * 10) + string);
                fc.AddtoNotes(string, fret);
                fc.AddtoTones((fret * 10) + string, tone);
                break;
            // Muted nodes encode one fret lower and record 99 in notes with no tone: fret 5 on
            // string 6 gives 46. Finger values other than 0 to 4 and 99 add nothing to the chord.
            case 99:
                fc.fm.put(fc.fm.size(), ((fret - 1) * 10) + string);
                fc.AddtoNotes(string, 99);
                break;
        }
    }

    /**
     * Empties finger maps, notes and tones but not name, position or found; FindChord2 relies on
     * found surviving from earlier searches.
     */
    private void ClearFingers(Chord fc) {
        fc.fm.clear();
        fc.f0.clear();
        fc.f1.clear();
        fc.f2.clear();
        fc.f3.clear();
        fc.f4.clear();
        fc.notes.clear();
        fc.tones.clear();
    }

    /**
     * Reports whether any other node in fNodeList (compared by reference) lies on the same string,
     * regardless of which list the caller is iterating.
     */
    private boolean CheckAtSameString(FingersNode mNode) {
        for (int i = 0; i < fNodeList.size(); i++) {
            FingersNode _fn = fNodeList.get(i);
            if (mNode != _fn && _fn.string == mNode.string) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the window's candidates into complete fingerings. Strings with one candidate are
     * fixed; strings with several become groups whose combinations each form one variation;
     * variations are then filtered by critical notes, finger-arranged by ArrangeFingers and
     * filtered again. Returns false only when the window should be treated as failed.
     */
    private boolean CheckChord(List<FingersNode> listAll, int position) {
        // Remove is called on each old variation before the list is cleared.
        for (int i = 0; i < mVariations.size(); i++) {
            mVariations.get(i).Remove();
        }
        mVariations.clear();
        ClearSameStrings();
        sameStringNodes.clear();

        int m, i, j, k;

        // First pass: a muted node that shares its string with another candidate is dropped, so a
        // played note takes the string instead.
        for (m = 0; m < listAll.size(); m++) {
            FingersNode _n = listAll.get(m);
            if (CheckAtSameString(_n) && _n.finger == 99) {
                int index = fNodeList.indexOf(_n);
                fNodeList.remove(index);
            }
        }
        // Second pass: nodes still sharing a string are grouped and recorded so that they can be
        // taken out of the fixed list.
        for (m = 0; m < listAll.size(); m++) {
            FingersNode _n = listAll.get(m);
            if (CheckAtSameString(_n)) {
                AddSameStringNode(_n);
                sameStringNodes.add(_n);
            }
        }
        // After this loop fNodeList holds only nodes on strings that have a single candidate.
        for (m = 0; m < sameStringNodes.size(); m++) {
            FingersNode _n = sameStringNodes.get(m);
            int index = fNodeList.indexOf(_n);
            fNodeList.remove(index);
        }

        // The variation count is the product of group sizes: groups of 2 and 3 give 6 variations,
        // and no groups give 1 variation holding only the fixed nodes.
        int res = 1;

        for (m = 0; m < mSameString.size(); m++) {
            res = res * mSameString.get(m).mStringLists.size();
        }

        for (i = 0; i < res; i++) {
            Variations _v = new Variations();
            mVariations.add(_v);
        }

        // Each variation receives new FingersNode objects built from the fixed nodes rather than
        // the list entries themselves.
        for (j = 0; j < mVariations.size(); j++) {
            for (k = 0; k < fNodeList.size(); k++) {
                mVariations.get(j).AddNode(new FingersNode(fNodeList.get(k)));
            }
        }
        // Reset so that GeneratePermutations fills variations starting at index 0.
        permMagicNum = 0;
        List<FingersNode> temp = new ArrayList<FingersNode>();
        // With no groups there is nothing to combine and each variation keeps just the fixed
        // nodes.
        if (mSameString.size() > 0)
            GeneratePermutations(mSameString, mVariations, 0, temp);

        // Walks backwards so removing index i does not shift entries that are still unchecked.
        for (i = mVariations.size() - 1; i >= 0; i--) {
            for (m = 0; m < mInterval.GetCriticalNotes().size(); m++) {
                if (!mVariations.get(i).CheckContainsCriticalNotes(mInterval.GetCriticalNotes().get(m))) {
                    mVariations.remove(i);
                    break;
                }
            }
        }

        // find finger positions...
        for (i = mVariations.size() - 1; i >= 0; i--) {
            // ArrangeFingers returns true to drop a variation; it may also append reshaped
            // variations, which sit after index i and are never revisited by this downward loop.
            if (ArrangeFingers(mVariations.get(i), position)) {
                mVariations.remove(i);
            }
        }

        // Muted nodes are moved to the lowest fret among all non-muted nodes, open strings
        // included: frets 3 and 5 put the mute at 3, an open string puts it at 0, and if every
        // node is muted the value stays 99.
        for (i = 0; i < mVariations.size(); i++) {

            Variations _v = mVariations.get(i);

            int min_fm = 99;

            for (j = 0; j < _v.variation.size(); j++) {
                FingersNode mFN = _v.variation.get(j);
                if (mFN.finger != 99) {
                    if (mFN.fret < min_fm)
                        min_fm = mFN.fret;
                }
            }
            for (j = 0; j < _v.variation.size(); j++) {
                FingersNode mFN = _v.variation.get(j);
                if (mFN.finger == 99) {
                    mFN.fret = min_fm;
                }
            }

        }
        // Filtered again because ArrangeFingers may have muted strings that carried critical
        // notes.
        for (i = mVariations.size() - 1; i >= 0; i--) {
            for (m = 0; m < mInterval.GetCriticalNotes().size(); m++) {
                if (!mVariations.get(i).CheckContainsCriticalNotes(mInterval.GetCriticalNotes().get(m))) {
                    mVariations.remove(i);
                    break;
                }
            }
        }
        // If no variation survives, false is returned with fNodeList cleared only when the loop
        // below reports a critical note missing; otherwise the method returns true and FindChord2
        // applies the raw fNodeList.
        if (mVariations.size() == 0) {
            for (m = 0; m < mInterval.GetCriticalNotes().size(); m++) {
                if (!fNodeList.contains(mInterval.GetCriticalNotes().get(m))) {
                    fNodeList.clear();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Index of the next variation GeneratePermutations writes into; each leaf of the recursion
     * increments it.
     */
    private int permMagicNum = 0;

    /**
     * Depth-first cartesian product with one level per group; each leaf appends one node per group
     * to result[permMagicNum]. For groups {a1,a2} and {b1,b2,b3}, variations 0 to 5 receive a1b1,
     * a1b2, a1b3, a2b1, a2b2, a2b3. The caller must supply at least as many variations as leaves,
     * which CheckChord's product count provides.
     */
    private void GeneratePermutations(List<SameString> Lists, List<Variations> result, int depth, List<FingersNode> current) {
        int i;
        if (depth == Lists.size()) {
            for (i = 0; i < current.size(); i++) {
                FingersNode fn = new FingersNode(current.get(i));
                result.get(permMagicNum).AddNode(fn);
            }
            // Clears only this leaf's own list; every branch passes a fresh copy, so sibling
            // branches keep their prefixes.
            current.clear();
            permMagicNum++;
            return;
        }
        List<FingersNode> _l = Lists.get(depth).mStringLists;
        for (i = 0; i < _l.size(); ++i) {
            FingersNode fn = _l.get(i);
            // A new list per branch so that adding fn does not leak into the next sibling's path.
            List<FingersNode> mTempFingers = new ArrayList<FingersNode>();
            for (int m = 0; m < current.size(); m++) {
                mTempFingers.add(current.get(m));
            }
            mTempFingers.add(fn);
            GeneratePermutations(Lists, result, depth + 1, mTempFingers);
        }
    }

    /**
     * Enumerates combinations rather than orderings: each leaf is the given prefix plus len items
     * from arr in index order, wrapped as a new Variations. Four items with len 2 give 6 results;
     * len 0 at the top level yields the prefix alone.
     */
    private void GeneratePermutations2(List<FingersNode> arr, int len, int startPosition, List<FingersNode> result, List<Variations> finalresult) {
        int i;
        if (len == 0) {
            Variations v = new Variations();
            for (i = 0; i < result.size(); i++) {
                FingersNode fn = result.get(i);
                v.AddNode(new FingersNode(fn));
            }
            finalresult.add(v);
            result.clear();
            return;
        }
        // The upper bound arr.size() - len leaves enough items for the picks still to come, and
        // passing i + 1 stops an item being reused or reordered.
        for (i = startPosition; i <= arr.size() - len; i++) {
            List<FingersNode> mTempFingers = new ArrayList<FingersNode>();
            for (int m = 0; m < result.size(); m++) {
                mTempFingers.add(result.get(m));
            }
            mTempFingers.add(arr.get(i));
            GeneratePermutations2(arr, len - 1, i + 1, mTempFingers, finalresult);
        }
    }

    /**
     * Extracts the suffix after the root and sets mInterval from it. "C#m7" has '#' at index 1,
     * giving "m7"; "Cm" has no accidental in its first two characters, giving "m"; "C" is too
     * short and stays " ". Returns null when the suffix is not a key.
     */
    public Intervals GetInterval(String interstr) {
        String _istr = " ";
        int l = interstr.length();
        if (l > 1) {
            String _tempStr = interstr.substring(0, 2);
            int _as = _tempStr.indexOf("#");
            int _af = _tempStr.indexOf("b");
            if (_as > 0)
                _istr = interstr.substring(_as + 1);
            else if (_af > 0)
                _istr = interstr.substring(_af + 1);
            else
                _istr = interstr.substring(1);
        }
        // A root with an accidental and no suffix, such as "Bb", leaves "", which is mapped to the
        // plain triad key.
        if (_istr.equals("")) _istr = " ";

        mInterval = mIntervalsMap.get(_istr);

        return mInterval;
    }

    /**
     * Note names of strings 1 to 6 after tuning deltas and capo are applied; GetStringScale reads
     * them.
     */
    private String stringNote1;
    private String stringNote2;
    private String stringNote3;
    private String stringNote4;
    private String stringNote5;
    private String stringNote6;
    private List<Integer> mDeltasCurrent;
    private int capoPos = 0;

    /**
     * Expects at least six deltas, one per string starting at string 1. Each string has a base
     * index into the "A" scale, plus its delta, plus the capo: delta 1 with capo 2 on string 2
     * calls GetNoteText(0, 3) and reads index 3.
     */
    public void SetDeltas(List<Integer> mDeltas, int _capoPos) {
        capoPos = _capoPos;
        mDeltasCurrent = mDeltas;
        stringNote1 = GetNoteText(7, (int) mDeltasCurrent.get(0) + capoPos);
        stringNote2 = GetNoteText(0, (int) mDeltasCurrent.get(1) + capoPos);
        stringNote3 = GetNoteText(5, (int) mDeltasCurrent.get(2) + capoPos);
        stringNote4 = GetNoteText(10, (int) mDeltasCurrent.get(3) + capoPos);
        stringNote5 = GetNoteText(2, (int) mDeltasCurrent.get(4) + capoPos);
        stringNote6 = GetNoteText(7, (int) mDeltasCurrent.get(5) + capoPos);
    }

    /**
     * Accepts string numbers 1 to 6 and returns null for any other value.
     */
    private CharSequence[] GetStringScale(int strnum) {
        switch (strnum) {
            case 1:
                return mScales.getScale(stringNote1);
            case 2:
                return mScales.getScale(stringNote2);
            case 3:
                return mScales.getScale(stringNote3);

            case 4:
                return mScales.getScale(stringNote4);

            case 5:
                return mScales.getScale(stringNote5);

            case 6:
                return mScales.getScale(stringNote6);
            default:
                return null;

        }
    }

    /**
     * Adds delta to the base index, folds the sum into 0..11 and reads that entry from the "A"
     * scale. The "X" result is chosen only after folding, so a delta of 99 or more never reaches
     * the scale lookup.
     */
    private String GetNoteText(int ndx, int delta) {
        int _ndx = ndx + delta;
        if (_ndx > 11) {
            // For sums from 12 to 23, |12 - n| equals n - 12: 7 + 6 = 13 becomes 1. A sum of 24
            // needs two passes, going to 12 and then 0.
            while (_ndx > 11) {
                _ndx = 12 - _ndx;
                _ndx = Math.abs(_ndx);
            }
        } else if (_ndx < 0) {
            // Negative sums wrap upward: -3 becomes 9.
            while (_ndx < 0) {
                _ndx += 12;
            }
        }
        if (delta >= 99)
            return "X";
        return mScales.getScale("A")[_ndx].toString();
    }

    public CharSequence[] GetScale(String scaleName) {
        return mScales.getScale(scaleName);
    }


    /**
     * Applies the next stored variation to the shared chord and advances the index; with three
     * variations, calls after FindChord2 apply indices 1, 2, 0, 1 and so on.
     */
    public Chord GetVariation() {

        Chord iChord = mFindChord;
        ClearFingers(mFindChord);

        // Reaching the end wraps to 0, so the variation FindChord2 applied first comes around
        // again.
        if (currentvariation == mVariations.size())
            currentvariation = 0;

        if (mVariations.size() > currentvariation) {
            List<FingersNode> mFingers = mVariations.get(currentvariation).variation;
            for (int i = 0; i < mFingers.size(); i++) {
                PutFingers(mFingers.get(i), iChord);
            }
            currentvariation++;
            return iChord;
        } else {
            // Returns null when there are no variations or the index lies beyond the list.
            return null;
        }

    }

    /**
     * Searches the four frets from atPosition - 1 on every string, placing the bass note first,
     * then roots and chord tones. If the window lacks a tone or CheckChord rejects it, the method
     * calls itself on the next or previous window according to clickedNext, wrapping at the board
     * limits. Every call refills the same Chord, so the caller always receives mFindChord.
     */
    public Chord FindChord2(String interstr, int atPosition, String bass, String rootStr) {
        int stringnum = 0;
        Chord fChord = mFindChord;
        ClearFingers(fChord);
        // Set to 1 because variation 0 is applied by this search; GetVariation continues from the
        // next one.
        currentvariation = 1;
        int k = 0, i = 0, j = 0;
        mAddedNotes.clear();
        // 0 means a bass note still has to be placed before any chord tone is accepted.
        int checkBass = 0;
        FingersNode singleNode;
        // 99 marks that the most recently scanned fret held no chord note, which makes the string
        // muted.
        int fretNum = 99;

        int firstString = 0;
        boolean addedfirstnote = false;
        fNodeList.clear();

        fChord.name = interstr;
        String bassString = bass;
        // The first character is dropped: "/Bb" leaves "Bb". A bass of one character or none means
        // no bass is placed and chord tones are accepted at once.
        if (bassString.length() > 1) {
            bassString = bassString.substring(1);
        } else
            checkBass = 1;

        bassString = ConvertFlatBassNameToSharp(bassString);

        // Indexing this scale with an interval value in 0..11 gives the name of that chord tone.
        CharSequence[] tempBase = mScales.getScale(rootStr);

        // Starts at 100 and drops by 10 for each bass, root or tone node, so the first placed node
        // carries 100; ArrangeFingers always keeps that node when it must drop fingers.
        int priority = 100;

        mInterval = GetInterval(interstr);

        // stringnum runs from 0 to 5 and node strings are stored as stringnum + 1.
        for (stringnum = 0; stringnum < 6; ++stringnum) {
            CharSequence[] tempScale = GetStringScale(stringnum + 1);
            // The window covers frets atPosition - 1 to atPosition + 2; pos counts 1 to 4 across
            // it and becomes the provisional finger. With atPosition 1 the frets are 0 to 3 and
            // fret 0 is open.
            int pos = 0, startPosition = atPosition - 1;

            fretNum = 99;
            for (k = atPosition - 1; k < atPosition + 3; ++k) {
                pos++;
                for (i = 0; i < mInterval.GetInterval().size(); ++i) {
                    // Frets above 11 fold by 12 to stay within a 12-entry scale: fret 14 reads
                    // index 2.
                    int iflat = k;
                    if (k > 11)
                        iflat -= 12;
                    int deltaCurrent = mInterval.GetInterval().get(i);
                    // Compound intervals fold the same way for the lookup: 14 becomes 2 and 21
                    // becomes 9, while the node still stores the unfolded value.
                    if (deltaCurrent > 11)
                        deltaCurrent -= 12;
                    if (checkBass == 0) {
                        if (tempScale[iflat].equals(bassString) && !addedfirstnote) {
                            // Only the first string whose window contains the bass note receives
                            // it; after that checkBass is 1 and later strings use the chord-tone
                            // branch.
                            if (!addedfirstnote)
                                firstString = stringnum + 1;
                            singleNode = new FingersNode();
                            // 150 lies outside every interval value, so it tells the bass apart
                            // from root (0) and tone nodes.
                            singleNode.note = 150;
                            addedfirstnote = true;
                            // Fret 0 means an open string, which gets finger 0; any other fret
                            // takes the window column pos as its finger.
                            if (k > 0) {
                                singleNode.finger = pos;
                                singleNode.fret = k;
                            } else {
                                singleNode.finger = 0;
                                singleNode.fret = 0;
                            }

                            singleNode.string = stringnum + 1;
                            singleNode.priority = priority;
                            priority -= 10;
                            fNodeList.add(singleNode);
                            int _itemPos = 0;
                            // The bass fills the same 0 slot as the root in mAddedNotes, so the
                            // root need not appear separately.
                            if (!mAddedNotes.contains(_itemPos)) {
                                mAddedNotes.add(_itemPos);
                            }
                            fretNum = k;
                            // Clearing the name and setting checkBass ensures the bass is placed
                            // only once per search.
                            bassString = "";
                            checkBass = 1;
                            break;
                        }
                    } else {
                        if (tempScale[iflat] == tempBase[deltaCurrent]) {

                            // The string carrying the first placed note takes no further notes, so
                            // it keeps a single node.
                            if (addedfirstnote && firstString == stringnum + 1)
                                continue;

                            // Every interval list in CreateIntervalsMap begins with 0, so index 0
                            // is the root and may be placed on any string, even before the first
                            // note exists.
                            if (i == 0) {
                                if (!addedfirstnote)
                                    firstString = stringnum + 1;
                                singleNode = new FingersNode();
                                singleNode.note = 0; // root
                                addedfirstnote = true;
                                if (k > 0) {
                                    singleNode.finger = pos;
                                    singleNode.fret = k;
                                } else {
                                    singleNode.finger = 0;
                                    singleNode.fret = 0;
                                }

                                singleNode.string = stringnum + 1;
                                singleNode.priority = priority;
                                priority -= 10;
                                fNodeList.add(singleNode);
                                int _itemPos = 0;
                                if (!mAddedNotes.contains(_itemPos)) {
                                    mAddedNotes.add(_itemPos);
                                }
                                fretNum = k;
                                break;
                            } else if (addedfirstnote) {
                                // Non-root tones are accepted only once a bass or root exists, so
                                // strings scanned before that receive only roots or mutes.
                                int _itemPos = mInterval.GetInterval().get(i);
                                singleNode = new FingersNode();
                                singleNode.note = _itemPos;
                                if (k > 0) {
                                    singleNode.finger = pos;
                                    singleNode.fret = k;
                                } else {
                                    singleNode.finger = 0;
                                    singleNode.fret = 0;
                                }

                                singleNode.string = stringnum + 1;
                                fNodeList.add(singleNode);
                                singleNode.priority = priority;
                                priority -= 10;

                                if (!mAddedNotes.contains(_itemPos)) {
                                    mAddedNotes.add(_itemPos);
                                }
                                fretNum = k;
                                break;
                            }
                        }
                    }
                }
                // no note of the chord on this fret
                if (i == mInterval.GetInterval().size())
                    fretNum = 99;
            }

            // fretNum is reset to 99 on every fret that matched nothing, so whether the mute node
            // is added depends on the last fret in the window, even if earlier frets already added
            // notes on this string.
            if (fretNum == 99) {

                singleNode = new FingersNode();
                singleNode.note = 99; //x mute
                singleNode.finger = 99;
                // The mute node sits at the window's first fret; CheckChord later drops it if the
                // string also has a played candidate.
                singleNode.fret = startPosition;
                singleNode.string = stringnum + 1;
                fNodeList.add(singleNode);
            }
        }
        fChord.SetPosition(atPosition);
        // A downward search that has gone below position 1 stops and reports nothing found.
        if (!clickedNext && fChord.position < 1) {
            fChord.found = false;
            return fChord;
        }
        // The upper limit counts the capo: position 12 with capo 3 exceeds 14. found still holds
        // its value from earlier searches because ClearFingers leaves it alone, so the wrap to
        // position 1 happens only after some earlier success.
        if (fChord.position + capoPos > 14) {
            if (fChord.found) {
                fChord.SetPosition(1);
                FindChord2(fChord.name, 1, bass, rootStr);
            } else
                return fChord;
        } else {
            // Not every chord tone appeared in this window: a triad needs 0, 4 and 7, so finding
            // only 0 and 7 gives size 2 against 3 and the search moves on.
            if (mAddedNotes.size() != mInterval.GetInterval().size()) {
                if (clickedNext) {
                    FindChord2(fChord.name, atPosition + 1, bass, rootStr);
                    return fChord;
                } else {
                    // A downward search stops at position 1 and does not wrap here.
                    if (atPosition - 1 < 1) {
                        fChord.found = false;
                        return fChord;
                    } else {
                        FindChord2(fChord.name, atPosition - 1, bass, rootStr);
                        return fChord;
                    }
                }
            } else {
                if (!CheckChord(fNodeList, atPosition)) {
                    if (clickedNext) {
                        FindChord2(fChord.name, atPosition + 1, bass, rootStr);
                        return fChord;
                    } else {
                        // Moving down from position 1 wraps to the top when a chord was found
                        // earlier: atPosition becomes min(13, 15 - capoPos) and the search runs
                        // one lower, at 12 with capo 0 or at 10 with capo 4.
                        if (fChord.position < 2) {
                            if (fChord.found) {
                                atPosition = Math.min(13, 15 - capoPos);
                                fChord.SetPosition(atPosition);
                            } else
                                return fChord;
                        }
                        FindChord2(fChord.name, atPosition - 1, bass, rootStr);
                        return fChord;
                    }
                } else {
                    // Applies the first surviving variation and marks the chord found.
                    if (mVariations.size() > 0) {
                        List<FingersNode> mFingers = mVariations.get(0).variation;
                        for (j = 0; j < mFingers.size(); j++) {
                            PutFingers(mFingers.get(j), fChord);
                        }
                        fChord.found = true;
                    } else {
                        // CheckChord returned true but no variation survived, so the raw
                        // candidates are applied and found keeps its earlier value.
                        for (j = 0; j < fNodeList.size(); j++) {
                            FingersNode fn = fNodeList.get(j);
                            PutFingers(fn, fChord);
                        }
                    }
                }
            }
        }
        // All recursive paths refill the same Chord, so whichever call finishes last decides the
        // returned state.
        return fChord;
    }

    /**
     * Only Ab, Bb, Db, Eb and Gb are rewritten as sharps; every other name passes through
     * unchanged.
     */
    private String ConvertFlatBassNameToSharp(String bassString) {
        if (bassString.equals("Ab"))
            bassString = "G#";
        else if (bassString.equals("Bb"))
            bassString = "A#";
        else if (bassString.equals("Db"))
            bassString = "C#";
        else if (bassString.equals("Eb"))
            bassString = "D#";
        else if (bassString.equals("Gb"))
            bassString = "F#";
        return bassString;
    }

    public List<String> GetChordNames() {
        // Returns the live list rather than a copy, so changes by the caller affect later lookups.
        return mChordNames;
    }

    /**
     * Divisor for firstImageY in Contains and ContainsW; its default of 1 leaves the offset
     * unscaled.
     */
    private float scaleValue = 1.0f;
    private List<String> mChordNames = new ArrayList<String>();

    /**
     * A one-character query keeps longer names that contain it and do not have '#' as their second
     * character, plus one-character names that contain it: "C" keeps "Cm" but not "C#m". Longer
     * queries keep every name that contains them.
     */
    public List<String> GetChordNames(String interstr) {
        List<String> _html = new ArrayList<String>();

        for (int k = 0; k < mChordNames.size(); k++) {
            if (interstr.length() == 1) {
                if (mChordNames.get(k).length() > 1) {
                    if (mChordNames.get(k).contains(interstr)) {
                        if (!mChordNames.get(k).substring(1, 2).contains("#")) {
                            _html.add(mChordNames.get(k));
                        }
                    }
                } else {
                    if (mChordNames.get(k).contains(interstr)) {
                        _html.add(mChordNames.get(k));
                    }
                }

            } else {
                if (mChordNames.get(k).contains(interstr))
                    _html.add(mChordNames.get(k));
            }
        }
        return _html;

    }

    /**
     * Returns what follows the first interstr.length() characters of each matching name, cut by
     * length rather than by where the match occurs: "C" with "Cm7" gives "m7". An empty query, or
     * no non-empty remainders, gives null.
     */
    public List<String> GetChordNames2(String interstr) {
        List<String> _html = new ArrayList<String>();

        for (int k = 0; k < mChordNames.size(); k++) {
            if (mChordNames.get(k).contains(interstr)) {
                if (interstr.length() > 0) {
                    if (mChordNames.get(k).substring(interstr.length()).length() != 0) {
                        _html.add(mChordNames.get(k).substring(interstr.length()));
                    }
                }
            }
        }
        if (_html.size() > 0)
            return _html;
        else
            return null;
    }

    /**
     * Collects the short HTML label of every interval key that begins with interstr and is longer
     * than it. A remainder of exactly "aj" skips the lookup for that key. HashMap iteration makes
     * the order unspecified; no match gives null.
     */
    public List<String> GetChordNames4(String interstr) {
        List<String> _html = new ArrayList<String>();
        String _val = "";
        for (String _key : mIntervalsMap.keySet()) {
            if (_key.length() > interstr.length()) {
                String _key2 = _key.substring(0, interstr.length());
                if (_key2.equals(interstr)) {
                    String _val2 = _key.substring(interstr.length());
                    if (!_val2.equals("aj")) {
                        _val = mIntervalsMapHtml.get(interstr + _val2);
                    }
                    if (_val != null)
                        _html.add(_val);
                }
            }
        }
        if (_html.size() > 0)
            return _html;
        else
            return null;
    }

    /**
     * Looks only at the first stored name and returns its remainder after interstr's length, or
     * null when nothing remains.
     */
    public List<String> GetChordNames3(String interstr) {
        List<String> html = new ArrayList<String>();
        if (mChordNames.get(0).substring(interstr.length()).length() != 0) {
            html.add(mChordNames.get(0).substring(interstr.length()));
        }
        if (html.size() > 0)
            return html;
        else
            return null;
    }

    /**
     * Hit test over all positions: the touch point is shifted by half the box size and tested
     * against an rSize square at the scaled coordinates plus the image offset. With rSize 40, a
     * touch at (100, 200) is tested as (120, 220). Returns the first id found in HashMap order, or
     * 0 when no box contains the point.
     */
    public int Contains(float xx, float yy, float rSize) {
        float checkSize = rSize / 2;
        xx = xx + checkSize;
        yy = yy + checkSize;

        for (Map.Entry<Integer, float[]> entry : positionsDataCollection
                .entrySet()) {

            float[] coord = entry.getValue();
            mPositionsz[0] = coord[0] * iWidth;
            mPositionsz[1] = (coord[1] * iHeight) + (firstImageY / scaleValue);

            if (xx >= mPositionsz[0] &&
                    xx < (mPositionsz[0] + rSize) &&
                    yy >= mPositionsz[1] &&
                    yy < (mPositionsz[1] + rSize)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Hit test limited to one string's positions. Each box spans a half-width either side of x,
     * taken from widthDataCollection and scaled: width 20 with iWidth 1.5 gives round(15) = 15, so
     * x - 15 <= xx < x + 15. Only y is shifted by half rSize, and no image offset is added.
     * Returns 0 on a miss.
     */
    public int ContainsString(int string, float xx, float yy, float rSize) {
        Iterator _iterator = null;
        float checkSize = rSize / 2;
        float cParam = yy + checkSize;
        switch (string) {
            case 1:
                _iterator = string1PosCollection.entrySet().iterator();
                break;
            case 2:
                _iterator = string2PosCollection.entrySet().iterator();
                break;
            case 3:
                _iterator = string3PosCollection.entrySet().iterator();
                break;
            case 4:
                _iterator = string4PosCollection.entrySet().iterator();
                break;
            case 5:
                _iterator = string5PosCollection.entrySet().iterator();
                break;
            case 6:
                _iterator = string6PosCollection.entrySet().iterator();
                break;
            default:
        }

        while (_iterator.hasNext()) {
            Map.Entry _entry = (Map.Entry) _iterator.next();
            float[] coord = (float[]) _entry.getValue();
            mPositionsz[0] = coord[0] * iWidth;
            mPositionsz[1] = (coord[1] * iHeight) + 0;

            int _val = (int) _entry.getKey();
            // Every id in the per-string maps needs an entry in widthDataCollection, because
            // unboxing a missing value throws.
            int _iw = (int) widthDataCollection.get(_val);
            _iw = Math.round((_iw * iWidth) / 2);

            if (xx + _iw >= mPositionsz[0] &&
                    xx < mPositionsz[0] + _iw &&
                    cParam >= mPositionsz[1] &&
                    cParam < (mPositionsz[1] + rSize)) {
                return (int) _entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Same width-based horizontal test as ContainsString, but over every position and with the
     * image offset added to y, as Contains does.
     */
    public int ContainsW(float xx, float yy, float rSize) {

        float cParam = yy + rSize / 2;

        for (Map.Entry<Integer, float[]> entry : positionsDataCollection
                .entrySet()) {

            float[] coord = entry.getValue();
            mPositionsz[0] = coord[0] * iWidth;
            mPositionsz[1] = (coord[1] * iHeight)
                    + (firstImageY / scaleValue);

            int _val = (int) entry.getKey();
            int _iw = (int) widthDataCollection.get(_val);
            _iw = Math.round((_iw * iWidth) / 2);

            if (xx + _iw >= mPositionsz[0] &&
                    xx < (mPositionsz[0] + _iw) &&
                    cParam >= mPositionsz[1] &&
                    cParam < (mPositionsz[1] + rSize)) {

                return entry.getKey();
            }
        }
        return 0;
    }

    public void SetScaleValue(float val) {
        scaleValue = val;
    }

    public void SetScreenHeight(float val) {
        screenHeight = val;
    }

    /**
     * Shared output buffers: hit tests and GetPosition overwrite mPositionsz, and GetFret
     * overwrites mFretsz, so callers must copy the values before the next call.
     */
    float[] mPositionsz = new float[2];
    float[] mFretsz = new float[2];

    /**
     * The key must exist; a missing key gives a null array, and indexing it throws
     * NullPointerException. The returned array is the shared buffer, not a new one.
     */
    public float[] GetPosition(int key) {
        float[] _cord = positionsDataCollection.get(key);
        mPositionsz[0] = _cord[0] * iWidth;
        mPositionsz[1] = _cord[1] * iHeight;
        return mPositionsz;
    }

    public float[] GetFret(int key) {
        float[] _cord = fretsDataCollection.get(key);
        mFretsz[0] = _cord[0] * iWidth;
        mFretsz[1] = _cord[1] * iHeight;
        return mFretsz;
    }

    /**
     * Element and child tag names read by Start from the position and fret assets.
     */
    static final String KEY_TAG = "position";
    static final String KEY_NAME = "name";
    static final String KEY_ID = "id";
    static final String KEY_X = "x";
    static final String KEY_Y = "y";
    static final String KEY_F0 = "f0";
    static final String KEY_F1 = "f1";
    static final String KEY_F2 = "f2";
    static final String KEY_F3 = "f3";
    static final String KEY_F4 = "f4";
    static final String KEY_FM = "fm";
    static final String KEY_FINGERS = "fingers";
    static final String KEY_CHORD = "chord";


    SparseIntArray f0ar = new SparseIntArray();

    /**
     * Gives the string number for a position id: 46 gives 6. A negative id gives a digit of 0 or
     * below, which Start assigns to no per-string map.
     */
    public int lastDigit(int x) {
        return x % 10;
    }

    /**
     * Assigns fingers to one variation and returns true when the caller should discard it, either
     * because it cannot be played or because reshaped copies were appended in its place. Fingers
     * come from the fret's column in the window; a barre is used when enough notes share the
     * lowest column; and with more than four fingers, subsets are kept through
     * GeneratePermutations2.
     */
    private boolean ArrangeFingers(Variations mVars, int atPosition) {
        List<FingersNode> variation = mVars.variation;
        int f1sameall = 0;
        int min_fret = 0;
        int break_pos = 0;
        boolean hasBarre = false;
        boolean overflow5 = false;
        for (int k = 0; k < variation.size(); k++) {
            FingersNode mVar = variation.get(k);
            if (mVar.fret != 0 && mVar.finger != 99) {
                int fretNumber;
                // The window's lowest fret becomes column 1: at atPosition 5 that is fret 4, so
                // fret 4 maps to finger 1 and fret 6 to finger 3. At atPosition 1 fret 1 is column
                // 1.
                if (atPosition == 1)
                    fretNumber = 1;
                else
                    fretNumber = atPosition - 1;
                mVar.finger = (mVar.fret - fretNumber) + 1;
                // min_fret counts fretted notes, not a fret number; f1sameall counts those in
                // column 1.
                min_fret++;
                if (mVar.finger == 1)
                    f1sameall++;
            }
        }

        // Collections.sort is stable, so after the second sort, nodes that compare equal in
        // natural order keep the string order set by the first.
        Collections.sort(variation, FingersNode.STRING_COMPARATOR);
        Collections.sort(variation);

        int startf = 1;
        int startb = 2;

        for (int k = 0; k < variation.size(); k++) {

            FingersNode mVar = variation.get(k);

            // Barre mode needs at least two notes in column 1 and more than four fretted notes:
            // five fretted notes with two in column 1 qualify, four do not. Column-1 notes share
            // finger 1 and the others take fingers 2, 3, 4 in sorted order.
            if (f1sameall > 1 && min_fret >= f1sameall && min_fret > 4) {
                hasBarre = true;
                if (mVar.fret != 0 && mVar.finger != 99) {
                    switch (mVar.finger) {
                        case 1:
                            mVar.isBarre = true;
                            mVar.finger = 1;
                            break;
                        case 2:
                            mVar.finger = startb;
                            startb++;
                            break;
                        case 3:
                            mVar.finger = startb;
                            startb++;
                            break;
                        case 4:
                            mVar.finger = startb;
                            startb++;
                            break;
                    }
                    // The fourth non-barre note receives finger 5, which exceeds the hand;
                    // break_pos counts each such overflow.
                    if (startb > 5) {
                        startb = 5;
                        break_pos++;
                    }
                }

            } else {
                if (mVar.fret != 0 && mVar.finger != 99) {
                    // Without a barre, fingers are dealt out in sorted order and the fifth fretted
                    // note onward gets finger 5, raising break_pos.
                    if (startf > 4) {
                        startf = 5;
                        break_pos++;
                    }
                    mVar.finger = startf;
                    startf++;
                }
            }
        }
        // Finds the lowest and highest strings covered by the barre.
        if (hasBarre) {
            int mBarre0 = 99;
            int mBarre1 = 0;
            FingersNode insidebarre = null;

            for (int k = 0; k < variation.size(); k++) {
                FingersNode mVar = variation.get(k);
                if (mVar.isBarre) {

                    if (mVar.string < mBarre0)
                        mBarre0 = mVar.string;
                    if (mVar.string > mBarre1)
                        mBarre1 = mVar.string;
                }
            }
            for (int k = 0; k < variation.size(); k++) {
                FingersNode mVar = variation.get(k);

                // An open or muted string strictly inside the barre span cannot sound under the
                // barre, so it is muted and remembered.
                if (mVar.fret == 0 || mVar.finger == 99) {
                    if (mVar.string > mBarre0 && mVar.string < mBarre1) {
                        mVar.finger = 99;
                        insidebarre = mVar;
                    }
                }
            }

            if (insidebarre != null) {
                Collections.sort(variation, FingersNode.STRING_COMPARATOR);
                boolean removeHigher = false;
                // When the inner string is 4 or higher, every string above it is muted; otherwise
                // every string below it is muted.
                if (insidebarre.string >= 4)
                    removeHigher = true;

                for (int k = 0; k < variation.size(); k++) {
                    FingersNode mVar = variation.get(k);
                    if (removeHigher) {
                        if (mVar.string > insidebarre.string)
                            mVar.finger = 99;
                    } else {

                        if (mVar.string < insidebarre.string) {
                            mVar.finger = 99;
                        } else {

                            // On the lower side, if the string just above the inner one carries a
                            // note other than the root, the variation is rejected outright.
                            if (mVar.string == insidebarre.string + 1) {

                                if (mVar.note != 0) {
                                    overflow5 = true;
                                    return overflow5;
                                }
                            }
                        }
                    }
                }
                Collections.sort(variation);
            }
        }

        // Tries to absorb the overflow with a partial barre: starting from the end of the sorted
        // list, a fretted node one string lower on the same fret as the previous one lets all
        // later fretted nodes share its finger. Any other pattern stops the scan.
        if (break_pos > 0) {

            int x1 = 0, y1 = 0;

            for (int k = variation.size() - 1; k >= 0; k--) {

                FingersNode _n1 = variation.get(k);
                if (_n1.fret != 0 && _n1.finger != 99) {
                    if (x1 == 0) {
                        x1 = _n1.fret;
                        y1 = _n1.string;
                    } else {
                        if (_n1.fret == x1) {
                            if (_n1.string == y1 - 1) {
                                // A partial barre would need finger 5, so the variation is
                                // rejected.
                                if (_n1.finger == 5) {
                                    overflow5 = true;
                                    return overflow5;
                                }
                                y1 = y1 - 1;
                                for (int q = k + 1; q < variation.size(); q++) {
                                    FingersNode _n2 = variation.get(q);
                                    if (_n2.fret != 0 && _n2.finger != 99) {
                                        _n2.isBarre = true;
                                        _n1.isBarre = true;
                                        _n2.finger = _n1.finger;
                                    }
                                }
                                break_pos = 0;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        // The finger budget is still exceeded: the method keeps required nodes and tries subsets
        // of the rest.
        if (break_pos > 0) {

            result5fing.clear();
            arr5fing.clear();

            for (int k = 0; k < variation.size(); k++) {
                FingersNode _node = variation.get(k);
                if (_node.fret != 0 && _node.finger != 99) {
                    // The priority-100 node (the first note placed) and barre nodes are always
                    // kept, as are open and muted strings; other fretted notes become candidates
                    // for dropping.
                    if (_node.priority == 100 || _node.isBarre) {
                        result5fing.add(_node);
                    } else {
                        arr5fing.add(_node);
                    }
                } else {
                    result5fing.add(_node);
                }
            }

            finalresult.clear();

            int numberofbarres = 0;
            int usefingers = 0;
            boolean counted_barre = false;
            // A barre counts as one finger however many strings it covers, and every other kept
            // fretted note counts as one.
            for (int k = 0; k < result5fing.size(); k++) {
                FingersNode _node2 = result5fing.get(k);
                if (_node2.fret != 0 && _node2.finger != 99) {
                    if (_node2.isBarre) {
                        if (!counted_barre) {
                            numberofbarres++;
                            counted_barre = true;
                        }
                    } else
                        numberofbarres++;
                }
            }
            // Fingers left for optional notes: a barre plus one kept note uses 2, so 2 of the
            // candidates are chosen in each subset.
            usefingers = 4 - numberofbarres;

            GeneratePermutations2(arr5fing, usefingers, 0, result5fing, finalresult);

            for (int m = 0; m < finalresult.size(); m++) {

                Variations addVar = finalresult.get(m);

                Collections.sort(addVar.variation);
                strings.clear();
                for (int i = 1; i < 7; i++)
                    strings.add(i);
                // Renumbers fingers from 1 in sorted order, skipping the number a barre already
                // holds.
                int statF = 1;
                boolean hasBarre2 = false;
                for (int k = 0; k < addVar.variation.size(); k++) {
                    FingersNode _node2 = addVar.variation.get(k);
                    if (_node2.fret != 0 && _node2.finger != 99) {
                        if (_node2.isBarre) {
                            if (statF == _node2.finger)
                                statF++;
                            hasBarre2 = true;
                        } else {
                            _node2.finger = statF;
                            statF++;
                        }
                    }
                    if (strings.contains(_node2.string)) {
                        int _i = strings.indexOf(_node2.string);
                        strings.remove(_i);
                    }
                }
                // Any string missing from the subset gets a mute node at the window's first fret,
                // so each variation covers all six strings.
                for (int i = 0; i < strings.size(); i++) {
                    FingersNode _n = new FingersNode();
                    _n.finger = 99;
                    _n.fret = (atPosition == 1) ? 1 : atPosition - 1;
                    _n.note = 99;
                    _n.string = strings.get(i);
                    addVar.variation.add(_n);

                }

                boolean match = false;
                // check for duplicates
                for (int i = 0; i < mVariations.size(); i++) {

                    // Stops scanning stored variations once a duplicate has been found.
                    if (!match)
                        ;
                    else
                        break;
                    int matches = 0;
                    List<FingersNode> _varToCheck = mVariations.get(i).variation;
                    for (int k = 0; k < _varToCheck.size(); k++) {
                        FingersNode _n1 = _varToCheck.get(k);
                        for (int j = 0; j < addVar.variation.size(); j++) {
                            FingersNode _n2 = addVar.variation.get(j);
                            if (_n1.string == _n2.string && _n1.finger == _n2.finger && _n1.fret == _n2.fret) {
                                matches++;
                                // Six matching string, finger and fret triples count as the same
                                // fingering, so that subset is skipped.
                                if (matches >= 6) {
                                    match = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Dropped notes may include a critical one, which excludes the subset.
                boolean exclude = false;
                for (int x = 0; x < mInterval.GetCriticalNotes().size(); x++) {
                    if (!addVar.CheckContainsCriticalNotes(mInterval.GetCriticalNotes().get(x))) {
                        exclude = true;
                        break;
                    }
                }

                boolean containsMute = false;

                // A barre spanning an open or muted string in the subset excludes it, the same
                // rule applied earlier to the full variation.
                if (hasBarre2) {

                    int mBarre0 = 99;
                    int mBarre1 = 0;

                    for (int k = 0; k < addVar.variation.size(); k++) {
                        FingersNode mVar = addVar.variation.get(k);
                        if (mVar.isBarre) {

                            if (mVar.string < mBarre0)
                                mBarre0 = mVar.string;
                            if (mVar.string > mBarre1)
                                mBarre1 = mVar.string;
                        }
                    }

                    for (int k = 0; k < addVar.variation.size(); k++) {
                        FingersNode mVar = addVar.variation.get(k);

                        if (mVar.fret == 0 || mVar.finger == 99) {
                            if (mVar.string > mBarre0 && mVar.string < mBarre1) {
                                containsMute = true;
                            }
                        }
                    }
                }
                if (match || exclude || containsMute)
                    continue;
                mVariations.add(addVar);
            }
            // Set whenever the overflow path runs, so the caller drops the original variation; any
            // accepted subsets remain in mVariations.
            overflow5 = true;
        }
        return overflow5;
    }

    /**
     * Returns the first interval key, in HashMap order, whose notes on the given root account for
     * every input note. Critical matches are counted first, each input note at most once; optional
     * matches are added only when all critical slots matched. Entries with identical lists, such
     * as "6add9" and "6/9", can each be the one returned. With no match the result is "".
     */
    public String ReverseChord(List<String> notes, String init_note)
    {
        String deducedInterval = "";
        int i = 0;
        int q = 0;

        CharSequence[] tempBase = GetScale(init_note);

        Iterator it = mIntervalsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();

            int matchedNotes = 0;
            Intervals inn = (Intervals) entry.getValue();
            List<Integer> optional = inn.GetOptionalNotes(0);

            List<Integer> critical = inn.GetCriticalNotes();

            for (q = 0; q < notes.size(); q++) {
                String nnn = notes.get(q);
                for (i = 0; i < critical.size(); i++) {
                    int position = critical.get(i);
                    // Compound intervals fold into the 12-entry scale: 14 reads index 2.
                    if (position > 11)
                        position -= 12;
                    if (tempBase[position].toString().equals(nnn)) {
                        matchedNotes++;
                        break;
                    }
                }
            }

            if (matchedNotes == critical.size()) {
                for (q = 0; q < notes.size(); q++) {
                    String nnn = notes.get(q);
                    for (i = 0; i < optional.size(); i++) {
                        int position = optional.get(i);
                        if (position > 11)
                            position -= 12;
                        if (tempBase[position].toString().equals(nnn)) {
                            matchedNotes++;
                            break;
                        }
                    }
                }
            }

            // Passes only when every input note matched and there were at least as many as the
            // critical notes; an input note matched in both passes counts twice.
            if (matchedNotes == notes.size() && matchedNotes>= critical.size()) {
                String _note = (String) entry.getKey();
                return "<small>" + _note + "</small>";
            }
        }
        return deducedInterval;
    }

    private List<String> results = new ArrayList<String>();

    /**
     * Tries each input note as a root against every chord type and records each pairing where the
     * match count equals the input size. Matches are not stopped after the first hit, so one note
     * can count once for every critical slot it equals. The returned list is a shared field
     * cleared on each call, so earlier results change.
     */
    List<String> ReverseChord2(List<String> notes) {
        results.clear();
        int i = 0;
        int q = 0;
        int matchedNotes = 0;

        Iterator it = mIntervalsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();

            String _note = (String) entry.getKey();

            Intervals inn = (Intervals) entry.getValue();

            inn.GetOptionalNotes(0);

            List<Integer> criticaly = inn.GetCriticalNotes();

            for (int q2 = 0; q2 < notes.size(); q2++) {

                String note = notes.get(q2);
                CharSequence[] tempBase = GetScale(note);

                matchedNotes = 0;

                for (q = 0; q < notes.size(); q++) {
                    String nnn = notes.get(q);
                    for (i = 0; i < criticaly.size(); i++) {
                        int position = criticaly.get(i);
                        if (position > 11)
                            position -= 12;

                        if (tempBase[position].toString().equals(nnn)) {

                            matchedNotes++;
                        }
                    }
                }

                if (matchedNotes == notes.size() && matchedNotes>= criticaly.size()) {
                    results.add("<normal>" + note + "</normal>" + "<small>" + _note + "</small>");

                }
            }
        }

        return results;
    }

    /**
     * Builds the chord table: each list holds semitones above the root, with values above 11
     * meaning an octave higher and folded by 12 wherever they are looked up. Some entries also
     * register optional notes, and each key gets an HTML label.
     */
    private void CreateIntervalsMap() {


        List<Integer> intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);

        // Key " " holds 0, 4, 7; GetInterval returns it when a chord name has no suffix.
        Intervals inn = new Intervals(intervals);
        mIntervalsMap.put(" ", inn);
        mIntervalsMapHtml.put(" ", " ");
        mIntervalsMapHtmlFull.put(" ", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);

        inn = new Intervals(intervals);
        mIntervalsMap.put("(b5)", inn);
        mIntervalsMapHtml.put("(b5)", "<small><sup>(b5)</sup></small>");
        mIntervalsMapHtmlFull.put("(b5)", "<small><sup>(b5)</sup></small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);

        inn = new Intervals(intervals);
        mIntervalsMap.put("m", inn);
        mIntervalsMapHtml.put("m", "<small>m</small>");
        mIntervalsMapHtmlFull.put("m", "<small>m</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);

        inn = new Intervals(intervals);
        // The 7 registered here is also a member of the list itself; both lists are passed to
        // Intervals, which decides how they are used.
        inn.AddOptionalNote(7);
        mIntervalsMap.put("Maj7", inn);
        mIntervalsMapHtml.put("Maj7", "<small>7</small>");
        mIntervalsMapHtmlFull.put("Maj7", "<small>Maj7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(11);

        inn = new Intervals(intervals);
        mIntervalsMap.put("Maj7b5", inn);
        mIntervalsMapHtml.put("Maj7b5", "<small>7b5</small>");
        mIntervalsMapHtmlFull.put("Maj7b5", "<small>Maj7b5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(11);

        inn = new Intervals(intervals);
        mIntervalsMap.put("Maj7#5", inn);
        mIntervalsMapHtml.put("Maj7#5", "<small>7#5</small>");
        mIntervalsMapHtmlFull.put("Maj7#5", "<small>Maj7#5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7", inn);
        // A label of " " means no short text is shown for this type in GetChordNames4.
        mIntervalsMapHtml.put("7", " ");
        mIntervalsMapHtmlFull.put("7", "<small>7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7#5", inn);
        mIntervalsMapHtml.put("7#5", "<small>#5</small>");
        mIntervalsMapHtmlFull.put("7#5", "<small>7#5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        // 15 folds to 3 when looked up, so the scale entry three semitones above the root is
        // matched.
        intervals.add(15);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7#5#9", inn);
        mIntervalsMapHtml.put("7#5#9", "<small>#5#9</small>");
        mIntervalsMapHtmlFull.put("7#5#9", "<small>7#5#9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        intervals.add(13);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7#5b9", inn);
        mIntervalsMapHtml.put("7#5b9", "<small>#5b9</small>");
        mIntervalsMapHtmlFull.put("7#5b9", "<small>7#5b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(10);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7b5", inn);
        mIntervalsMapHtml.put("7b5", "<small>b5</small>");
        mIntervalsMapHtmlFull.put("7b5", "<small>7b5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(10);
        intervals.add(15);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7b5#9", inn);
        mIntervalsMapHtml.put("7b5#9", "<small>b5#9</small>");
        mIntervalsMapHtmlFull.put("7b5#9", "<small>7b5#9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(10);
        intervals.add(13);

        inn = new Intervals(intervals);
        mIntervalsMap.put("7b5b9", inn);
        mIntervalsMapHtml.put("7b5b9", "<small>b5b9</small>");
        mIntervalsMapHtmlFull.put("7b5b9", "<small>7b5b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(2);
        intervals.add(7);
        intervals.add(10);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7sus2", inn);
        mIntervalsMapHtml.put("7sus2", "<small>sus2</small>");
        mIntervalsMapHtmlFull.put("7sus2", "<small>7sus2</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);
        intervals.add(10);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7sus4", inn);
        mIntervalsMapHtml.put("7sus4", "<small>sus4</small>");
        mIntervalsMapHtmlFull.put("7sus4", "<small>7sus4</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7susb9", inn);
        mIntervalsMapHtml.put("7susb9", "<small>susb9</small>");
        mIntervalsMapHtmlFull.put("7susb9", "<small>7susb9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(8);

        inn = new Intervals(intervals);
        mIntervalsMap.put("m#5", inn);
        mIntervalsMapHtml.put("m#5", "<small>#5</small>");
        mIntervalsMapHtmlFull.put("m#5", "<small>m#5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(10);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("m7", inn);
        mIntervalsMapHtml.put("m7", "<small>7</small>");
        mIntervalsMapHtmlFull.put("m7", "<small>m7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(6);
        intervals.add(10);

        inn = new Intervals(intervals);
        mIntervalsMap.put("m7b5", inn);
        mIntervalsMapHtml.put("m7b5", "<small>7b5</small>");
        mIntervalsMapHtmlFull.put("m7b5", "<small>m7b5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(8);
        intervals.add(10);

        inn = new Intervals(intervals);
        mIntervalsMap.put("m7#5", inn);
        mIntervalsMapHtml.put("m7#5", "<small>7#5</small>");
        mIntervalsMapHtmlFull.put("m7#5", "<small>m7#5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(11);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("mMaj7", inn);
        mIntervalsMapHtml.put("mMaj7", "<small>Maj7</small>");
        mIntervalsMapHtmlFull.put("mMaj7", "<small>mMaj7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7b9", inn);
        // From here on, entries receive no mIntervalsMapHtmlFull label, so that map returns null
        // for them.
        mIntervalsMapHtml.put("7b9", "<small>b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);
        intervals.add(18);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7b9#11", inn);
        mIntervalsMapHtml.put("7b9#11", "<small>b9#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(15);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7#9", inn);
        mIntervalsMapHtml.put("7#9", "<small>#9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(18);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        // Two optional notes are registered, the 7 and the 14, the latter folding to 2 when looked
        // up.
        inn.AddOptionalNote(14);
        mIntervalsMap.put("7#11", inn);
        mIntervalsMapHtml.put("7#11", "<small>#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(15);
        intervals.add(18);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7#9#11", inn);
        mIntervalsMapHtml.put("7#9#11", "<small>#9#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(15);
        intervals.add(20);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("7#9b13", inn);
        mIntervalsMapHtml.put("7#9b13", "<small>#9b13</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(9);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("m6", inn);
        mIntervalsMapHtml.put("m6", "<small>6</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(9);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("m6/9", inn);
        mIntervalsMapHtml.put("m6/9", "<small>6/9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(2);
        intervals.add(7);

        inn = new Intervals(intervals);
        mIntervalsMap.put("sus2", inn);
        mIntervalsMapHtml.put("sus2", "<small>2</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(2);
        intervals.add(5);
        intervals.add(7);

        inn = new Intervals(intervals);
        mIntervalsMap.put("sus2sus4", inn);
        mIntervalsMapHtml.put("sus2sus4", "<small>2sus4</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);

        inn = new Intervals(intervals);
        mIntervalsMap.put("sus4", inn);
        mIntervalsMapHtml.put("sus4", "<small>4</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);

        inn = new Intervals(intervals);
        mIntervalsMap.put("aug", inn);
        mIntervalsMapHtml.put("aug", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);

        inn = new Intervals(intervals);
        mIntervalsMap.put("aug7", inn);
        mIntervalsMapHtml.put("aug7", "<small>7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        intervals.add(15);

        inn = new Intervals(intervals);
        mIntervalsMap.put("aug7#9", inn);
        mIntervalsMapHtml.put("aug7#9", "<small>7#9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        intervals.add(13);

        inn = new Intervals(intervals);
        mIntervalsMap.put("aug7b9", inn);
        mIntervalsMapHtml.put("aug7b9", "<small>7b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        mIntervalsMap.put("aug9", inn);
        mIntervalsMapHtml.put("aug9", "<small>9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(6);

        inn = new Intervals(intervals);
        mIntervalsMap.put("dim", inn);
        mIntervalsMapHtml.put("dim", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(6);
        intervals.add(9);

        inn = new Intervals(intervals);
        mIntervalsMap.put("dim7", inn);
        mIntervalsMapHtml.put("dim7", "<small>7</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        // The smallest list in the table, only 0 and 7, so FindChord2 needs just two distinct
        // values in mAddedNotes.
        intervals.add(7);

        inn = new Intervals(intervals);
        mIntervalsMap.put("5", inn);
        mIntervalsMapHtml.put("5", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(9);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("6", inn);
        mIntervalsMapHtml.put("6", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(9);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("6add9", inn);
        mIntervalsMapHtml.put("6add9", "<small>add9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(9);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        // Same semitones and optional note as "6add9", so ReverseChord can report either key
        // depending on HashMap order.
        mIntervalsMap.put("6/9", inn);
        mIntervalsMapHtml.put("6/9", "<small>/9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("9", inn);
        mIntervalsMapHtml.put("9", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        mIntervalsMap.put("9b5", inn);
        mIntervalsMapHtml.put("9b5", "<small>b5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(8);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        mIntervalsMap.put("9#5", inn);
        mIntervalsMapHtml.put("9#5", "<small>#5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(18);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("9#11", inn);
        mIntervalsMapHtml.put("9#11", "<small>#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("9sus4", inn);
        mIntervalsMapHtml.put("9sus4", "<small>sus4</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("add9", inn);
        mIntervalsMapHtml.put("add9", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("madd9", inn);
        mIntervalsMapHtml.put("madd9", "<small>add9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("Maj9", inn);
        mIntervalsMapHtml.put("Maj9", "<small>9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);
        intervals.add(18);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("Maj9#11", inn);
        mIntervalsMapHtml.put("Maj9#11", "<small>9#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);
        intervals.add(17);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("Maj11", inn);
        mIntervalsMapHtml.put("Maj11", "<small>11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("m9", inn);
        mIntervalsMapHtml.put("m9", "<small>9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("mMaj9", inn);
        mIntervalsMapHtml.put("mMaj9", "<small>Maj9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(17);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("11", inn);
        mIntervalsMapHtml.put("11", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);
        intervals.add(17);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("11b9", inn);
        mIntervalsMapHtml.put("11b9", "<small>b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(17);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("m11", inn);
        mIntervalsMapHtml.put("m11", "<small>11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(17);
        // Seven values, more than the six strings can hold together; the optional notes registered
        // below are the ones Intervals can treat as omissible.
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("13", inn);
        mIntervalsMapHtml.put("13", " ");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(6);
        intervals.add(10);
        intervals.add(14);
        intervals.add(17);
        intervals.add(21);

        inn = new Intervals(intervals);
        // Unlike most entries, no optional 7 is registered here, since this list contains 6 rather
        // than 7.
        inn.AddOptionalNote(14);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("13b5", inn);
        mIntervalsMapHtml.put("13b5", "<small>b5</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);
        intervals.add(17);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("13b9", inn);
        mIntervalsMapHtml.put("13b9", "<small>b9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(15);
        intervals.add(17);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("13#9", inn);
        mIntervalsMapHtml.put("13#9", "<small>#9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(18);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("13#11", inn);
        mIntervalsMapHtml.put("13#11", "<small>#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("13sus", inn);
        mIntervalsMapHtml.put("13sus", "<small>sus</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(5);
        intervals.add(7);
        intervals.add(10);
        intervals.add(13);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        mIntervalsMap.put("13susb9", inn);
        mIntervalsMapHtml.put("13susb9", "<small>susb9</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);
        intervals.add(17);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("Maj13", inn);
        mIntervalsMapHtml.put("Maj13", "<small>13</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(4);
        intervals.add(7);
        intervals.add(11);
        intervals.add(14);
        intervals.add(18);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        mIntervalsMap.put("Maj13#11", inn);
        mIntervalsMapHtml.put("Maj13#11", "<small>13#11</small>");

        intervals = new ArrayList<Integer>();

        intervals.add(0);
        intervals.add(3);
        intervals.add(7);
        intervals.add(10);
        intervals.add(14);
        intervals.add(17);
        intervals.add(21);

        inn = new Intervals(intervals);
        inn.AddOptionalNote(7);
        inn.AddOptionalNote(14);
        inn.AddOptionalNote(17);
        mIntervalsMap.put("m13", inn);
        mIntervalsMapHtml.put("m13", "<small>13</small>");

    }

    /**
     * Verbose logging helpers under TAG; the overloads append a number separated by two spaces.
     */
    private void Log(String string) {
        Log.v(TAG, string);
    }

    private void Log(String string, float size) {
        Log.v(TAG, string + "  " + Float.toString(size));
    }

    private void Log(String string, int size) {
        Log.v(TAG, string + "  " + Integer.toString(size));
    }

    /**
     * Scratch lists reused by ArrangeFingers: strings is refilled for each subset, and the others
     * are cleared at the start of each overflow pass. Variations taken from finalresult stay in
     * mVariations after it is cleared.
     */
    private List<Integer> strings = new ArrayList<Integer>();
    private List<FingersNode> arr5fing = new ArrayList<FingersNode>();
    private List<FingersNode> result5fing = new ArrayList<FingersNode>();
    private List<Variations> finalresult = new ArrayList<Variations>();

}
