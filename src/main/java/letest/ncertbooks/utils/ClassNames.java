/*
 * Holds a static, lazily built table from a board id to an ordered map of class id to class label.
 * getClassNames fills it on first use while it is empty. fillClassNames clears and refills the
 * same map object, so every caller gets and shares one instance.
 */
package letest.ncertbooks.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ClassNames {


    /**
     * The outer HashMap keeps no order, but each inner LinkedHashMap keeps insertion order, so
     * labels come out from XII downward.
     */
    private static HashMap<Integer,LinkedHashMap<Integer, String>> classNamesByBoard=new HashMap<>();
    private static ArrayList<Integer> ids=new ArrayList<>();


    public static void fillClassNames() {


        // Clearing first means a direct call rebuilds the table instead of adding to it.
        classNamesByBoard.clear();

        final LinkedHashMap<Integer, String> classList = new LinkedHashMap<>();
        classList.put(552,"कक्षा XII");
        classList.put(553,"कक्षा XI");
        classList.put(554,"कक्षा X");
        classList.put(555,"कक्षा IX");
        classList.put(556,"कक्षा VIII");
        classList.put(557,"कक्षा VII");
        classList.put(558,"कक्षा VI");
        classList.put(559,"कक्षा V");
        classList.put(560,"कक्षा IV");
        classList.put(561,"कक्षा III");
        classList.put(562,"कक्षा II");
        classList.put(563,"कक्षा I");


        classNamesByBoard.put(388,classList);

        // This second board has seven entries, XII down to VI, against twelve in the first.
        final LinkedHashMap<Integer, String> classNamesUpsMp = new LinkedHashMap<>();

        classNamesUpsMp.put(2775, "कक्षा XII");
        classNamesUpsMp.put(2778, "कक्षा XI");
        classNamesUpsMp.put(2782,"कक्षा X");
        classNamesUpsMp.put(2788,"कक्षा IX");
        classNamesUpsMp.put(2795,"कक्षा VIII");
        classNamesUpsMp.put(2802,"कक्षा VII");
        classNamesUpsMp.put(2808,"कक्षा VI");
        classNamesByBoard.put(2774,classNamesUpsMp);
    }

    public static HashMap<Integer,LinkedHashMap<Integer, String>> getClassNames(){

        if(classNamesByBoard.size()==0)
        {
         fillClassNames();
        }
        return  classNamesByBoard;
    }
}
