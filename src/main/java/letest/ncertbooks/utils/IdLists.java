/*
 * Keeps two static lists of integer ids. Each list is filled with fixed values on the first call
 * to its getter while empty, and after that its getter returns that same shared list.
 */
package letest.ncertbooks.utils;

import java.util.ArrayList;

public class IdLists {


    private static ArrayList<Integer> firstIds=new ArrayList<Integer>();
    /**
     * Public, so code can change or clear it directly; a later getSecondIds call refills it only
     * when it is empty.
     */
    public static ArrayList<Integer> secondIds=new ArrayList<>();



    public static ArrayList<Integer> getFirstIds()
    {

        // The emptiness check is what keeps repeated calls from adding the values twice.
        if(firstIds.size()==0)
        {
            fillFirstIds();
        }


        return  firstIds;
    }

    public static ArrayList<Integer> getSecondIds()
    {
        if(secondIds.size()==0)
        {
            fillSecondIds();
        }
        return  secondIds;
    }



    private static void fillFirstIds() {



        // The list keeps this add order, and nothing sorts it.
        firstIds.add(802);
        firstIds.add(2676);
        firstIds.add(903);
        firstIds.add(901);
        firstIds.add(1824);
        firstIds.add(1825);
        firstIds.add(1826);
        firstIds.add(1827);
        firstIds.add(1831);
        firstIds.add(1832);
        firstIds.add(1833);
        firstIds.add(1834);
        firstIds.add(1835);

        firstIds.add(3794);
        firstIds.add(3795);
        firstIds.add(3796);
        firstIds.add(3797);


    }

    private static void fillSecondIds() {



        secondIds.add(3869);
        secondIds.add(3861);

        secondIds.add(3843);
        secondIds.add(3883);
        secondIds.add(3884);
        secondIds.add(3940);
        secondIds.add(3885);
        secondIds.add(3886);
        secondIds.add(3887);
        secondIds.add(3888);


    }
}
