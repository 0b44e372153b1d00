/*
 * Groups string code constants into a two-level table. Top-level nested classes stand for regions,
 * and the classes nested inside them stand for countries, each exposing one public static final
 * String CODE. Region-level codes are single digits and country-level codes are three digits.
 * EUROPE is the only group that has both its own CODE and country classes beneath it. Nothing is
 * computed or stored at run time; callers read a value by its full nested name, such as
 * RegionProfile.EUROPE.Germany.CODE.
 */
package com.android.incallui.agif.mcc;

/**
 * Every CODE is a static final String literal, so the Java compiler inlines it into any class that
 * reads it. After changing a value, every class that uses it must be recompiled, or it keeps the
 * old text. Because the values are Strings, matching is textual: "232" equals only "232", not
 * "0232" or the int 232.
 */
public class RegionProfile {

    /**
     * Region-level classes hold single-digit codes. Across the file they use 9, 7, 6, 5, 4, 3, 2
     * and 0, so no region class carries 1 or 8.
     */
    public static class WORLD_WIDE {
        public static final String CODE = "9";
    }

    public static class SOUTH_CENTRAL_AMERICA {
        public static final String CODE = "7";
    }

    public static class AFRICA {
        public static final String CODE = "6";
    }

    public static class OCEANIA {
        public static final String CODE = "5";
    }

    public static class ASIA_MIDDLE_EAST {
        public static final String CODE = "4";
    }

    public static class NORTH_AMERICA {
        public static final String CODE = "3";
    }

    /**
     * EUROPE declares its own CODE next to its country classes, so both EUROPE.CODE and
     * EUROPE.France.CODE exist. Every country code under EUROPE starts with the digit 2, the same
     * as EUROPE.CODE.
     */
    public static class EUROPE {
        public static final String CODE = "2";

        public static class Austria {
            public static final String CODE = "232";
        }

        public static class Belgium {
            public static final String CODE = "206";
        }

        public static class Bulgaria {
            public static final String CODE = "284";
        }

        public static class Croatia {
            public static final String CODE = "219";
        }

        public static class Czech {
            public static final String CODE = "230";
        }

        public static class Denmark {
            public static final String CODE = "238";
        }

        public static class Estonia {
            public static final String CODE = "248";
        }

        public static class Finland {
            public static final String CODE = "244";
        }

        public static class France {
            public static final String CODE = "208";
        }

        public static class Germany {
            public static final String CODE = "262";
        }

        public static class Greece {
            public static final String CODE = "202";
        }

        public static class Hungary {
            public static final String CODE = "216";
        }

        public static class Ireland {
            public static final String CODE = "272";
        }

        public static class Italy {
            public static final String CODE = "222";
        }

        public static class Latvia {
            public static final String CODE = "247";
        }

        public static class Lithuania {
            public static final String CODE = "246";
        }

        public static class Luxembourg {
            public static final String CODE = "270";
        }

        public static class Netherlands {
            public static final String CODE = "204";
        }

        public static class Norway {
            public static final String CODE = "242";
        }

        public static class Poland {
            public static final String CODE = "260";
        }

        public static class Portugal {
            public static final String CODE = "268";
        }

        public static class Romania {
            public static final String CODE = "226";
        }

        public static class Serbia {
            public static final String CODE = "220";
        }

        public static class Slovakia {
            public static final String CODE = "231";
        }

        public static class Spain {
            public static final String CODE = "214";
        }

        public static class Sweden {
            public static final String CODE = "240";
        }

        public static class Switzerland {
            public static final String CODE = "228";
        }

        public static class UnitedKingdom {
            public static final String CODE = "234";
        }
    }

    /**
     * CIS, ASIA, AMERICA and PAN_LATIN hold only country classes and declare no CODE of their own,
     * so a reference such as RegionProfile.CIS.CODE does not compile. Their members' codes do not
     * share one leading digit either: Kazakhstan here is 401 while Russia is 250. A group
     * therefore cannot be recognized from the first digit of a code.
     */
    public static class CIS {

        public static class Belarus {
            public static final String CODE = "257";
        }

        public static class Kazakhstan {
            public static final String CODE = "401";
        }

        public static class Russia {
            public static final String CODE = "250";
        }

        public static class Ukraine {
            public static final String CODE = "255";
        }
    }

    /**
     * The ASIA group also holds Australia, NewZealand and Turkey. Code that needs those countries
     * must look here, not under OCEANIA, which has only a region-level CODE.
     */
    public static class ASIA {

        public static class Australia {
            public static final String CODE = "505";
        }

        public static class China {
            public static final String CODE = "460";
        }

        public static class HongKong {
            public static final String CODE = "454";
        }

        public static class India {
            public static final String CODE = "404";
        }

        public static class Indonesia {
            public static final String CODE = "510";
        }

        public static class Japan {
            public static final String CODE = "440";
        }

        public static class Korea {
            public static final String CODE = "450";
        }

        public static class Malaysia {
            public static final String CODE = "502";
        }

        public static class NewZealand {
            public static final String CODE = "530";
        }

        public static class Philippines {
            public static final String CODE = "515";
        }

        public static class Singapore {
            public static final String CODE = "525";
        }

        public static class Taiwan {
            public static final String CODE = "466";
        }

        public static class Thailand {
            public static final String CODE = "520";
        }

        public static class Turkey {
            public static final String CODE = "286";
        }

        public static class Vietnam {
            public static final String CODE = "452";
        }
    }

    public static class AMERICA {

        public static class Argentina {
            public static final String CODE = "722";
        }

        public static class Brazil {
            public static final String CODE = "724";
        }

        public static class Canada {
            public static final String CODE = "302";
        }

        public static class Chile {
            public static final String CODE = "730";
        }

        public static class Colombia {
            public static final String CODE = "732";
        }

        public static class Mexico {
            public static final String CODE = "334";
        }

        public static class Peru {
            public static final String CODE = "716";
        }

        /**
         * The United States appears as two classes, USA1 and USA2, with the consecutive codes 310
         * and 311. A check against only one of them does not match the other.
         */
        public static class USA1 {
            public static final String CODE = "310";
        }

        public static class USA2 {
            public static final String CODE = "311";
        }
    }

    /**
     * Across all groups every three-digit value appears only once, so a code leads back to a
     * single country class. Keep it that way when adding entries, since two classes sharing a
     * value could not be told apart by code.
     */
    public static class PAN_LATIN {

        public static class Bolivia {
            public static final String CODE = "736";
        }

        public static class CostaRica {
            public static final String CODE = "712";
        }

        public static class Cuba {
            public static final String CODE = "368";
        }

        public static class DominicanRepublic {
            public static final String CODE = "370";
        }

        public static class Ecuador {
            public static final String CODE = "740";
        }

        public static class ElSalvador {
            public static final String CODE = "706";
        }

        public static class Guatemala {
            public static final String CODE = "704";
        }

        public static class Honduras {
            public static final String CODE = "708";
        }

        public static class Nicaragua {
            public static final String CODE = "710";
        }

        public static class Panama {
            public static final String CODE = "714";
        }

        public static class Paraguay {
            public static final String CODE = "744";
        }

        public static class PuertoRico {
            public static final String CODE = "330";
        }

        public static class Uruguay {
            public static final String CODE = "748";
        }

        public static class Venezuela {
            public static final String CODE = "734";
        }
    }

    /**
     * TEST_NETWORK sits at region level with the single digit 0 and has no country classes.
     */
    public static class TEST_NETWORK {
        public static final String CODE = "0";
    }

}
