/*
 * Derives a CoT type string for an aircraft from its 24-bit ICAO address, a category code and a
 * surface-type string, and holds helpers for a CSV craft file, callsigns, unit conversion and
 * address lookups. toCotType starts with affiliation "u" and vehicle "C" and then runs fixed
 * checks in order: unofficial range, airline prefix, civilian block, country table, military
 * block. Each later check overwrites the earlier ones, so a military match always decides the
 * result. The category is then mapped to a type, and the surface check runs last. All lookups read
 * two static tables that are built once when the class loads and are never changed afterwards.
 * getCotType uses a "COT" value from a record found with loadCraftDatabase and findCraftRecord
 * before it computes anything.
 */
package talvator.sdrprovider;

import android.text.TextUtils;
import android.util.Log;

import com.galdetix.android.adsbdirect.adsbapis.Aircraft;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.conversions.SpanUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AircraftIcons {
    /**
     * Tag that Log.e uses when the craft file cannot be read.
     */
    private final static String LOG_TAG = "ADSBD/AirCoT";
    /**
     * The pattern uses percent directives rather than Java's letter syntax, so it cannot be given
     * to DateTimeFormatter or SimpleDateFormat as it is.
     */
    public final static String TIME_FORMAT = "%Y-%m-%dT%H:%M:%S.%fZ";
    /**
     * Evaluates to 120 seconds.
     */
    public final static int TIMEOUT_SECONDS = 4 * 30;

    public static String toCotType(String hexId, String category, String surfaceType) {
        // Every "~" is removed and the rest is parsed as hex, so "~ADF7C8" gives 0xADF7C8. Text
        // that is not hex throws NumberFormatException, and a null hexId throws
        // NullPointerException.
        int icao = Integer.parseInt(hexId.replace("~", ""), 16);

        String idc = "u";
        String cot_vehicle = "C";

        // The order matters, because each step can overwrite the value from the step before it.
        idc = resolveUnofficialRange(icao, idc);
        idc = resolveAirlinePrefix(surfaceType, idc);

        // A civilian-block match resets the vehicle to "C" as well as setting the affiliation to
        // "n". Element 0 is the affiliation and element 1 is the vehicle.
        String[] civ = applyCivilianOverride(icao, idc, cot_vehicle);
        idc = civ[0];
        cot_vehicle = civ[1];

        // Any address that falls in a country or reserved block becomes "n" here, even if no
        // earlier step matched.
        idc = resolveCountryCode(icao, idc);

        // This check runs after the civilian and country checks, so it wins. AUS-MIL lies inside
        // AUS-CIV and UK-MIL inside UK-CIV, so for example 0x7CF900 passes the civilian check but
        // still ends as "f"/"M". Trace for 0xADF7C8: the US-CIV block ends at 0xADF7C7, so it
        // misses; the United States country block gives "n"; US-MIL gives "f"/"M"; the result is
        // "a-f-A-M".
        String[] mil = applyMilitaryOverride(icao, idc, cot_vehicle);
        idc = mil[0];
        cot_vehicle = mil[1];

        // Builds the base form "a-<affiliation>-A-<vehicle>", for example "a-n-A-C".
        String cot_type = "a-".concat(idc).concat("-A-").concat(cot_vehicle);

        // With a null category the base form is kept. mapCategory can also change the vehicle to
        // "M", and the surface check below depends on that.
        if (category != null) {
            String[] mapped = mapCategory(category, idc, cot_vehicle, cot_type);
            cot_type = mapped[0];
            cot_vehicle = mapped[1];
        }

        // The surface check runs last and sees the vehicle as it stands after category mapping. It
        // can therefore replace any category-derived type, including a tower type.
        cot_type = overrideSurfaceType(cot_vehicle, cot_type, surfaceType);
        return cot_type;
    }

    /**
     * Accepts either the numeric code or the two-character code for each class, tested in the
     * order written, and the first match wins. A category found in no list returns the incoming
     * type and vehicle unchanged. Example: "A7" with affiliation "f" and vehicle "M" gives
     * "a-f-A-M-H". "9"/"B1" produce the same shape as the light class.
     */
    public static String[] mapCategory(String category, String idc, String cot_vehicle, String cot_type) {
        String[] cat_light = {"1", "2", "3", "4", "5"};
        String[] adsb_cat_light = {"A1", "A2", "A3", "A4", "A5"};
        String[] cat_uav = {"14"};
        String[] adsb_cat_uav = {"B6"};
        String[] cat_balloon = {"6"};
        String[] adsb_cat_balloon = {"A6"};
        String[] cat_heli = {"7"};
        String[] adsb_cat_heli = {"A7"};
        String[] cat_emergency = {"9"};
        String[] adsb_cat_emergency = {"B1"};
        String[] cat_service = {"10"};
        String[] adsb_cat_service = {"B2"};
        String[] cat_uas = {"15"};
        String[] adsb_cat_uas = {"B7"};
        String[] cat_tower_vehicle = {"17", "18"};
        String[] adsb_cat_tower_vehicle = {"C1", "C2"};
        String[] cat_tower = {"19", "20"};
        String[] adsb_cat_tower = {"C3", "C4"};
        // The unknown codes rebuild the base form, so they overwrite any cot_type that was passed
        // in with "a-<affiliation>-A-<vehicle>".
        String[] cat_unknown = {"0", "8", "13", "16", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39"};
        String[] adsb_cat_unknown = {"A0", "B0", "B5", "C0", "C6", "C7", "D0", "D1", "D2", "D3", "D4", "D5", "D6", "D7"};

        if (Arrays.asList(cat_light).contains(category) || Arrays.asList(adsb_cat_light).contains(category)) {
            // Light aircraft get an "-F" suffix, for example "a-n-A-C-F".
            cot_type = String.format("a-%s-A-%s-F", idc, cot_vehicle);
        } else if (Arrays.asList(cat_balloon).contains(category) || Arrays.asList(adsb_cat_balloon).contains(category)) {
            // Balloons force the vehicle to "M" whatever the address is, so isSurfaceVehicle can
            // later match them too.
            cot_vehicle = "M";
            cot_type = String.format("a-%s-A-%s-F-F", idc, cot_vehicle);
        } else if (Arrays.asList(cat_heli).contains(category) || Arrays.asList(adsb_cat_heli).contains(category)) {
            cot_type = String.format("a-%s-A-%s-H", idc, cot_vehicle);
        } else if (Arrays.asList(cat_emergency).contains(category) || Arrays.asList(adsb_cat_emergency).contains(category)) {
            cot_type = String.format("a-%s-A-%s-F", idc, cot_vehicle);
        } else if (Arrays.asList(cat_service).contains(category) || Arrays.asList(adsb_cat_service).contains(category)) {
            cot_type = String.format("a-%s-A-%s-L", idc, cot_vehicle);
        } else if (Arrays.asList(cat_uav).contains(category) || Arrays.asList(adsb_cat_uav).contains(category)) {
            // As with balloons, "M" is forced here and is returned to the caller as element 1.
            cot_vehicle = "M";
            cot_type = String.format("a-%s-A-%s-F-Q", idc, cot_vehicle);
        } else if (Arrays.asList(cat_uas).contains(category) || Arrays.asList(adsb_cat_uas).contains(category)) {
            // This form has no "-A-" segment. The affiliation and vehicle follow "a-" directly
            // around "-P-".
            cot_type = String.format("a-%s-P-%s", idc, cot_vehicle);
        } else if (Arrays.asList(cat_tower_vehicle).contains(category) || Arrays.asList(adsb_cat_tower_vehicle).contains(category)) {
            // A fixed string that ignores both the affiliation and the vehicle.
            cot_type = "a-.-G-E-V-C-U";
        } else if (Arrays.asList(cat_tower).contains(category) || Arrays.asList(adsb_cat_tower).contains(category)) {
            // Keeps the affiliation but drops the vehicle letter.
            cot_type = String.format("a-%s-G-I-U-T-com-tow", idc);
        } else if (Arrays.asList(cat_unknown).contains(category) || Arrays.asList(adsb_cat_unknown).contains(category)) {
            cot_type = String.format("a-%s-A-%s", idc, cot_vehicle);
        }
        // Element 0 is the type and element 1 is the vehicle, which toCotType reads back by index.
        return new String[]{cot_type, cot_vehicle};
    }

    private static String overrideSurfaceType(String cot_vehicle, String cot_type, String surfaceType) {
        // On a match the whole type, including the affiliation, is replaced by the fixed
        // "a-f-A-<vehicle>-H-H". Since the vehicle must be "M", the result is always
        // "a-f-A-M-H-H".
        if (isSurfaceVehicle(surfaceType, cot_vehicle)) {
            cot_type = "a-f-A-" + cot_vehicle + "-H-H";
        }
        return cot_type;
    }

    public static String[] applyCivilianOverride(int icao, String idc, String cot_vehicle) {
        // Tests every ADDRESS_BLOCKS_BY_REGION key that contains "-CIV".
        if (isAddressInRegion(icao, "CIV")) {
            idc = "n";
            cot_vehicle = "C";
        }
        return new String[]{idc, cot_vehicle};
    }

    /**
     * Bounds are inclusive on both ends, as findCountryName compares them.
     */
    public static class CountryAddressRange {
        public CountryAddressRange(int rangeStart, int rangeEnd, String countryName) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.countryName = countryName;
        }

        public final int rangeStart;
        public final int rangeEnd;
        public final String countryName;
    }

    /**
     * Bounds are inclusive, as isAddressInRegion and isCivilAddress compare them.
     */
    public static class AddressRange {
        public AddressRange(int rangeStart, int rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        public final int rangeStart;
        public final int rangeEnd;
    }


    /**
     * Keys take the form "<country>-<region>", and getRegionsFor matches the part after the dash
     * as a case-sensitive substring. "NZ-gnd" therefore matches neither the "CIV" nor the "MIL"
     * lookup, and those addresses only become "n" through the New Zealand country block. The map
     * is filled by an instance initializer of an anonymous HashMap subclass.
     */
    public final static Map<String, AddressRange> ADDRESS_BLOCKS_BY_REGION = new HashMap<String, AddressRange>() {{
        put("US-CIV", new AddressRange(Integer.parseInt("A00000", 16), Integer.parseInt("ADF7C7", 16)));
        put("US-MIL", new AddressRange(Integer.parseInt("ADF7C8", 16), Integer.parseInt("AFFFFF", 16)));

        put("CAN-CIV", new AddressRange(Integer.parseInt("C00000", 16), Integer.parseInt("C0CDF8", 16)));
        put("CAN-MIL", new AddressRange(Integer.parseInt("C0CDF9", 16), Integer.parseInt("C3FFFF", 16)));

        put("NZ-CIV", new AddressRange(Integer.parseInt("C80000", 16), Integer.parseInt("C87DFF", 16)));
        put("NZ-gnd", new AddressRange(Integer.parseInt("C87E00", 16), Integer.parseInt("C87EFF", 16)));
        put("NZ-MIL", new AddressRange(Integer.parseInt("C87F00", 16), Integer.parseInt("C87FFF", 16)));

        put("AUS-CIV", new AddressRange(Integer.parseInt("7C0000", 16), Integer.parseInt("7FFFFF", 16)));
        put("AUS-MIL", new AddressRange(Integer.parseInt("7CF800", 16), Integer.parseInt("7CFAFF", 16)));

        put("UK-CIV", new AddressRange(Integer.parseInt("400000", 16), Integer.parseInt("43FFFF", 16)));
        put("UK-MIL", new AddressRange(Integer.parseInt("43C000", 16), Integer.parseInt("43CFFF", 16)));
    }};

    /**
     * findCountryName scans this list in order and returns the first range that contains the
     * address. Ranges overlap: 0x500000 is listed under San Marino before the reserved EUR/NAT
     * block. A specific entry must therefore stay ahead of any broader block that covers it.
     */
    public final static List<CountryAddressRange> COUNTRY_BLOCKS =
            new ArrayList<CountryAddressRange>() {{
                add(new CountryAddressRange(0x700000, 0x700FFF, "Afghanistan"));
                add(new CountryAddressRange(0x501000, 0x5013FF, "Albania"));
                add(new CountryAddressRange(0x0A0000, 0x0A7FFF, "Algeria"));
                add(new CountryAddressRange(0x090000, 0x090FFF, "Angola"));
                add(new CountryAddressRange(0x0CA000, 0x0CA3FF, "Antigua and Barbuda"));
                add(new CountryAddressRange(0xE00000, 0xE3FFFF, "Argentina"));
                add(new CountryAddressRange(0x600000, 0x6003FF, "Armenia"));
                add(new CountryAddressRange(0x7C0000, 0x7FFFFF, "Australia"));
                add(new CountryAddressRange(0x440000, 0x447FFF, "Austria"));
                add(new CountryAddressRange(0x600800, 0x600BFF, "Azerbaijan"));
                add(new CountryAddressRange(0x0A8000, 0x0A8FFF, "Bahamas"));
                add(new CountryAddressRange(0x894000, 0x894FFF, "Bahrain"));
                add(new CountryAddressRange(0x702000, 0x702FFF, "Bangladesh"));
                add(new CountryAddressRange(0x0AA000, 0x0AA3FF, "Barbados"));
                add(new CountryAddressRange(0x510000, 0x5103FF, "Belarus"));
                add(new CountryAddressRange(0x448000, 0x44FFFF, "Belgium"));
                add(new CountryAddressRange(0x0AB000, 0x0AB3FF, "Belize"));
                add(new CountryAddressRange(0x094000, 0x0943FF, "Benin"));
                add(new CountryAddressRange(0x680000, 0x6803FF, "Bhutan"));
                add(new CountryAddressRange(0xE94000, 0xE94FFF, "Bolivia"));
                add(new CountryAddressRange(0x513000, 0x5133FF, "Bosnia & Herzegovina"));
                add(new CountryAddressRange(0x030000, 0x0303FF, "Botswana"));
                add(new CountryAddressRange(0xE40000, 0xE7FFFF, "Brazil"));
                add(new CountryAddressRange(0x895000, 0x8953FF, "Brunei Darussalam"));
                add(new CountryAddressRange(0x450000, 0x457FFF, "Bulgaria"));
                add(new CountryAddressRange(0x09C000, 0x09CFFF, "Burkina Faso"));
                add(new CountryAddressRange(0x032000, 0x032FFF, "Burundi"));
                add(new CountryAddressRange(0x70E000, 0x70EFFF, "Cambodia"));
                add(new CountryAddressRange(0x034000, 0x034FFF, "Cameroon"));
                add(new CountryAddressRange(0xC00000, 0xC3FFFF, "Canada"));
                add(new CountryAddressRange(0x096000, 0x0963FF, "Cape Verde"));
                add(new CountryAddressRange(0x06C000, 0x06CFFF, "Central African Republic"));
                add(new CountryAddressRange(0x084000, 0x084FFF, "Chad"));
                add(new CountryAddressRange(0xE80000, 0xE80FFF, "Chile"));
                add(new CountryAddressRange(0x780000, 0x7BFFFF, "China"));
                add(new CountryAddressRange(0x0AC000, 0x0ACFFF, "Colombia"));
                add(new CountryAddressRange(0x035000, 0x0353FF, "Comoros"));
                add(new CountryAddressRange(0x036000, 0x036FFF, "Congo"));
                add(new CountryAddressRange(0x901000, 0x9013FF, "Cook Islands"));
                add(new CountryAddressRange(0x0AE000, 0x0AEFFF, "Costa Rica"));
                add(new CountryAddressRange(0x038000, 0x038FFF, "Cote d'Ivoire"));
                add(new CountryAddressRange(0x501C00, 0x501FFF, "Croatia"));
                add(new CountryAddressRange(0x0B0000, 0x0B0FFF, "Cuba"));
                add(new CountryAddressRange(0x4C8000, 0x4C83FF, "Cyprus"));
                add(new CountryAddressRange(0x498000, 0x49FFFF, "Czech Republic"));
                add(new CountryAddressRange(0x720000, 0x727FFF, "DPRK(North Korea)"));
                add(new CountryAddressRange(0x08C000, 0x08CFFF, "Dem Rep of the Congo"));
                add(new CountryAddressRange(0x458000, 0x45FFFF, "Denmark"));
                add(new CountryAddressRange(0x098000, 0x0983FF, "Djibouti"));
                add(new CountryAddressRange(0x0C4000, 0x0C4FFF, "Dominican Republic"));
                add(new CountryAddressRange(0xE84000, 0xE84FFF, "Ecuador"));
                add(new CountryAddressRange(0x010000, 0x017FFF, "Egypt"));
                add(new CountryAddressRange(0x0B2000, 0x0B2FFF, "El Salvador"));
                add(new CountryAddressRange(0x042000, 0x042FFF, "Equatorial Guinea"));
                add(new CountryAddressRange(0x202000, 0x2023FF, "Eritrea"));
                add(new CountryAddressRange(0x511000, 0x5113FF, "Estonia"));
                add(new CountryAddressRange(0x040000, 0x040FFF, "Ethiopia"));
                add(new CountryAddressRange(0xC88000, 0xC88FFF, "Fiji"));
                add(new CountryAddressRange(0x460000, 0x467FFF, "Finland"));
                add(new CountryAddressRange(0x380000, 0x3BFFFF, "France"));
                add(new CountryAddressRange(0x03E000, 0x03EFFF, "Gabon"));
                add(new CountryAddressRange(0x09A000, 0x09AFFF, "Gambia"));
                add(new CountryAddressRange(0x514000, 0x5143FF, "Georgia"));
                add(new CountryAddressRange(0x3C0000, 0x3FFFFF, "Germany"));
                add(new CountryAddressRange(0x044000, 0x044FFF, "Ghana"));
                add(new CountryAddressRange(0x468000, 0x46FFFF, "Greece"));
                add(new CountryAddressRange(0x0CC000, 0x0CC3FF, "Grenada"));
                add(new CountryAddressRange(0x0B4000, 0x0B4FFF, "Guatemala"));
                add(new CountryAddressRange(0x046000, 0x046FFF, "Guinea"));
                add(new CountryAddressRange(0x048000, 0x0483FF, "Guinea-Bissau"));
                add(new CountryAddressRange(0x0B6000, 0x0B6FFF, "Guyana"));
                add(new CountryAddressRange(0x0B8000, 0x0B8FFF, "Haiti"));
                add(new CountryAddressRange(0x0BA000, 0x0BAFFF, "Honduras"));
                add(new CountryAddressRange(0x470000, 0x477FFF, "Hungary"));
                add(new CountryAddressRange(0x4CC000, 0x4CCFFF, "Iceland"));
                add(new CountryAddressRange(0x800000, 0x83FFFF, "India"));
                add(new CountryAddressRange(0x8A0000, 0x8A7FFF, "Indonesia"));
                add(new CountryAddressRange(0x730000, 0x737FFF, "Iran"));
                add(new CountryAddressRange(0x728000, 0x72FFFF, "Iraq"));
                add(new CountryAddressRange(0x4CA000, 0x4CAFFF, "Ireland"));
                add(new CountryAddressRange(0x738000, 0x73FFFF, "Israel"));
                add(new CountryAddressRange(0x300000, 0x33FFFF, "Italy"));
                add(new CountryAddressRange(0x0BE000, 0x0BEFFF, "Jamaica"));
                add(new CountryAddressRange(0x840000, 0x87FFFF, "Japan"));
                add(new CountryAddressRange(0x740000, 0x747FFF, "Jordan"));
                add(new CountryAddressRange(0x683000, 0x6833FF, "Kazakhstan"));
                add(new CountryAddressRange(0x04C000, 0x04CFFF, "Kenya"));
                add(new CountryAddressRange(0xC8E000, 0xC8E3FF, "Kiribati"));
                add(new CountryAddressRange(0x706000, 0x706FFF, "Kuwait"));
                add(new CountryAddressRange(0x601000, 0x6013FF, "Kyrgyzstan"));
                add(new CountryAddressRange(0x708000, 0x708FFF, "Laos"));
                add(new CountryAddressRange(0x502C00, 0x502FFF, "Latvia"));
                add(new CountryAddressRange(0x748000, 0x74FFFF, "Lebanon"));
                add(new CountryAddressRange(0x04A000, 0x04A3FF, "Lesotho"));
                add(new CountryAddressRange(0x050000, 0x050FFF, "Liberia"));
                add(new CountryAddressRange(0x018000, 0x01FFFF, "Libyan Arab Jamahiriya"));
                add(new CountryAddressRange(0x503C00, 0x503FFF, "Lithuania"));
                add(new CountryAddressRange(0x4D0000, 0x4D03FF, "Luxembourg"));
                add(new CountryAddressRange(0x054000, 0x0543FF, "Madagascar"));
                add(new CountryAddressRange(0x058000, 0x058FFF, "Malawi"));
                add(new CountryAddressRange(0x750000, 0x757FFF, "Malaysia"));
                add(new CountryAddressRange(0x05A000, 0x05A3FF, "Maldives"));
                add(new CountryAddressRange(0x05C000, 0x05CFFF, "Mali"));
                add(new CountryAddressRange(0x4D2000, 0x4D23FF, "Malta"));
                add(new CountryAddressRange(0x900000, 0x9003FF, "Marshall Islands"));
                add(new CountryAddressRange(0x05E000, 0x05E3FF, "Mauritania"));
                add(new CountryAddressRange(0x060000, 0x0603FF, "Mauritius"));
                add(new CountryAddressRange(0x0D0000, 0x0D7FFF, "Mexico"));
                add(new CountryAddressRange(0x681000, 0x6813FF, "FedStates of Micronesia"));
                add(new CountryAddressRange(0x4D4000, 0x4D43FF, "Monaco"));
                add(new CountryAddressRange(0x682000, 0x6823FF, "Mongolia"));
                add(new CountryAddressRange(0x516000, 0x5163FF, "Montenegro"));
                add(new CountryAddressRange(0x020000, 0x027FFF, "Morocco"));
                add(new CountryAddressRange(0x006000, 0x006FFF, "Mozambique"));
                add(new CountryAddressRange(0x704000, 0x704FFF, "Myanmar"));
                add(new CountryAddressRange(0x201000, 0x2013FF, "Namibia"));
                add(new CountryAddressRange(0xC8A000, 0xC8A3FF, "Nauru"));
                add(new CountryAddressRange(0x70A000, 0x70AFFF, "Nepal"));
                add(new CountryAddressRange(0x480000, 0x487FFF, "Netherlands"));
                add(new CountryAddressRange(0xC80000, 0xC87FFF, "New Zealand"));
                add(new CountryAddressRange(0x0C0000, 0x0C0FFF, "Nicaragua"));
                add(new CountryAddressRange(0x062000, 0x062FFF, "Niger"));
                add(new CountryAddressRange(0x064000, 0x064FFF, "Nigeria"));
                add(new CountryAddressRange(0x478000, 0x47FFFF, "Norway"));
                add(new CountryAddressRange(0x70C000, 0x70C3FF, "Oman"));
                add(new CountryAddressRange(0x760000, 0x767FFF, "Pakistan"));
                add(new CountryAddressRange(0x684000, 0x6843FF, "Palau"));
                add(new CountryAddressRange(0x0C2000, 0x0C2FFF, "Panama"));
                add(new CountryAddressRange(0x898000, 0x898FFF, "Papua New Guinea"));
                add(new CountryAddressRange(0xE88000, 0xE88FFF, "Paraguay"));
                add(new CountryAddressRange(0xE8C000, 0xE8CFFF, "Peru"));
                add(new CountryAddressRange(0x758000, 0x75FFFF, "Philippines"));
                add(new CountryAddressRange(0x488000, 0x48FFFF, "Poland"));
                add(new CountryAddressRange(0x490000, 0x497FFF, "Portugal"));
                add(new CountryAddressRange(0x06A000, 0x06A3FF, "Qatar"));
                add(new CountryAddressRange(0x718000, 0x71FFFF, "Republic of Korea"));
                add(new CountryAddressRange(0x504C00, 0x504FFF, "Republic of Moldova"));
                add(new CountryAddressRange(0x4A0000, 0x4A7FFF, "Romania"));
                add(new CountryAddressRange(0x100000, 0x1FFFFF, "Russian Federation"));
                add(new CountryAddressRange(0x06E000, 0x06EFFF, "Rwanda"));
                add(new CountryAddressRange(0xC8C000, 0xC8C3FF, "Saint Lucia"));
                add(new CountryAddressRange(0x0BC000, 0x0BC3FF, "Saint Vincent and the Grenadines"));
                add(new CountryAddressRange(0x902000, 0x9023FF, "Samoa"));
                add(new CountryAddressRange(0x500000, 0x5003FF, "San Marino"));
                add(new CountryAddressRange(0x09E000, 0x09E3FF, "Sao Tome and Principe"));
                add(new CountryAddressRange(0x710000, 0x717FFF, "Saudi Arabia"));
                add(new CountryAddressRange(0x070000, 0x070FFF, "Senegal"));
                add(new CountryAddressRange(0x4C0000, 0x4C7FFF, "Serbia"));
                add(new CountryAddressRange(0x074000, 0x0743FF, "Seychelles"));
                add(new CountryAddressRange(0x076000, 0x0763FF, "Sierra Leone"));
                add(new CountryAddressRange(0x768000, 0x76FFFF, "Singapore"));
                add(new CountryAddressRange(0x505C00, 0x505FFF, "Slovakia"));
                add(new CountryAddressRange(0x506C00, 0x506FFF, "Slovenia"));
                add(new CountryAddressRange(0x897000, 0x8973FF, "Solomon Islands"));
                add(new CountryAddressRange(0x078000, 0x078FFF, "Somalia"));
                add(new CountryAddressRange(0x008000, 0x00FFFF, "South Africa"));
                add(new CountryAddressRange(0x340000, 0x37FFFF, "Spain"));
                add(new CountryAddressRange(0x770000, 0x777FFF, "Sri Lanka"));
                add(new CountryAddressRange(0x07C000, 0x07CFFF, "Sudan"));
                add(new CountryAddressRange(0x0C8000, 0x0C8FFF, "Suriname"));
                add(new CountryAddressRange(0x07A000, 0x07A3FF, "Swaziland"));
                add(new CountryAddressRange(0x4A8000, 0x4AFFFF, "Sweden"));
                add(new CountryAddressRange(0x4B0000, 0x4B7FFF, "Switzerland"));
                add(new CountryAddressRange(0x778000, 0x77FFFF, "Syrian Arab Republic"));
                add(new CountryAddressRange(0x515000, 0x5153FF, "Tajikistan"));
                add(new CountryAddressRange(0x880000, 0x887FFF, "Thailand"));
                add(new CountryAddressRange(0x512000, 0x5123FF, "Republic of North Macedonia"));
                add(new CountryAddressRange(0x088000, 0x088FFF, "Togo"));
                add(new CountryAddressRange(0xC8D000, 0xC8D3FF, "Tonga"));
                add(new CountryAddressRange(0x0C6000, 0x0C6FFF, "Trinidad and Tobago"));
                add(new CountryAddressRange(0x028000, 0x02FFFF, "Tunisia"));
                add(new CountryAddressRange(0x4B8000, 0x4BFFFF, "Turkey"));
                add(new CountryAddressRange(0x601800, 0x601BFF, "Turkmenistan"));
                add(new CountryAddressRange(0x068000, 0x068FFF, "Uganda"));
                add(new CountryAddressRange(0x508000, 0x50FFFF, "Ukraine"));
                add(new CountryAddressRange(0x896000, 0x896FFF, "United Arab Emirates"));
                add(new CountryAddressRange(0x400000, 0x43FFFF, "United Kingdom"));
                add(new CountryAddressRange(0x080000, 0x080FFF, "United Republic of Tanzania"));
                add(new CountryAddressRange(0xA00000, 0xAFFFFF, "United States"));
                add(new CountryAddressRange(0xE90000, 0xE90FFF, "Uruguay"));
                add(new CountryAddressRange(0x507C00, 0x507FFF, "Uzbekistan"));
                add(new CountryAddressRange(0xC90000, 0xC903FF, "Vanuatu"));
                add(new CountryAddressRange(0x0D8000, 0x0DFFFF, "Venezuela"));
                add(new CountryAddressRange(0x888000, 0x88FFFF, "Viet Nam"));
                add(new CountryAddressRange(0x890000, 0x890FFF, "Yemen"));
                add(new CountryAddressRange(0x08A000, 0x08AFFF, "Zambia"));
                add(new CountryAddressRange(0x004000, 0x0043FF, "Zimbabwe"));
                // Reserved and ICAO-use blocks also count as a country, so resolveCountryCode sets
                // "n" for them.
                add(new CountryAddressRange(0xF00000, 0xF07FFF, "ICAO (temporary)"));
                add(new CountryAddressRange(0x899000, 0x8993FF, "Taiwan(unofficial) or ICAO (special use)"));
                add(new CountryAddressRange(0xF09000, 0xF093FF, "ICAO (special use)"));
                add(new CountryAddressRange(0x200000, 0x27FFFF, "Rsrvd (ICAO AFI Region)"));
                add(new CountryAddressRange(0x280000, 0x28FFFF, "Rsrvd (ICAO SAM Region)"));
                add(new CountryAddressRange(0x500000, 0x5FFFFF, "Rsrvd (ICAO EUR/NAT Region)"));
                add(new CountryAddressRange(0x600000, 0x67FFFF, "Rsrvd (ICAO MID Region)"));
                add(new CountryAddressRange(0x680000, 0x6FFFFF, "Rsrvd (ICAO Asia Region)"));
                add(new CountryAddressRange(0x900000, 0x9FFFFF, "Rsrvd (ICAO NAM/PAC Region)"));
                add(new CountryAddressRange(0xB00000, 0xBFFFFF, "Rsrvd (ICAO future use)"));
                add(new CountryAddressRange(0xEC0000, 0xEFFFFF, "Rsrvd (ICAO CAR Region)"));
                add(new CountryAddressRange(0xD00000, 0xDFFFFF, "Rsrvd (ICAO future use)"));
                add(new CountryAddressRange(0xF08000, 0xFFFFFF, "Rsrvd (ICAO future use)"));
            }};

    /**
     * Compared with startsWith against surfaceType, which is case-sensitive, so "ual123" does not
     * match.
     */
    public final static List<String> AIRLINE_PREFIXES = Arrays.asList("AAL", "UAL", "FDX", "UPS", "SWA");

    public static List<Map<String, String>> loadCraftDatabase(String path) {
        // Each record maps a header column name to the field value at the same index.
        List<Map<String, String>> recs = new ArrayList<>();
        // The file is closed by try-with-resources even when reading fails.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            String[] head = null;
            while ((line = reader.readLine()) != null) {
                // first line holds the column names
                if (head == null) {
                    // Header names are stored exactly as read, with no trimming or case change.
                    head = line.split(",");
                } else {
                    // split(",") handles no quoting, so a comma inside a value shifts every later
                    // column. Trailing empty fields are dropped.
                    String[] tail = line.split(",");
                    Map<String, String> rec = new HashMap<>();
                    // The loop is bounded by both lengths. Missing trailing fields leave those
                    // keys absent, and extra fields are ignored.
                    for (int i = 0; i < head.length && i < tail.length; i++) {
                        rec.put(head[i], tail[i]);
                    }
                    recs.add(rec);
                }
            }
        } catch (IOException e) {
            // On an IOException the rows parsed so far are returned. A missing file gives an empty
            // list, never null.
            Log.e(LOG_TAG, "error reading known craft db", e);
        }
        return recs;
    }

    /**
     * Returns the first record whose value for the column matches after trimming and upper-casing
     * both sides, or null if none match. A null recs list also returns null, but a null key or
     * value throws NullPointerException.
     */
    public static Map<String, String> findCraftRecord(List<Map<String, String>> recs, String key, String value) {
        if (recs == null) {
            return null;
        }
        // The lookup key is upper-cased but the stored header names are not. Only columns whose
        // header is already upper-case with no surrounding spaces can match, such as "CALLSIGN" or
        // "COT".
        key = key.trim().toUpperCase();
        value = value.trim().toUpperCase();
        for (Map<String, String> ent : recs) {
            String val = ent.get(key);
            if (val != null && val.trim().toUpperCase().equals(value)) {
                return ent;
            }
        }
        return null;
    }

    /**
     * Uses only whether findCountryName finds a block; the country name itself is discarded.
     */
    public static String resolveCountryCode(int icao, String idc) {
        if (findCountryName(icao) != null) {
            idc = "n";
        }
        return idc;
    }

    /**
     * Returns [callsign, display name]. knownCraftRecord must not be null. A "CALLSIGN" value
     * becomes both elements. Otherwise the callsign becomes "ICAO-<hexId>", and the display name
     * is chosen from what is present. Example: operator " ual ", model "B738", regc "N1" gives
     * "UAL-B738-N1". If only the model is present, the display name stays the model. If the model
     * and operator are both null, it becomes "ICAO-<hexId>".
     */
    public static String[] resolveCallsign(String hexId, String model, String regc, String operator, Map<String, String> knownCraftRecord) {
        String callsign = knownCraftRecord.get("CALLSIGN");
        String cs = model;
        if (callsign == null) {
            callsign = "ICAO-" + hexId;
            if (operator != null && model != null && regc != null) {
                cs = operator.trim().toUpperCase() + "-" + model + "-" + regc;
            } else if (model != null && regc != null) {
                cs = model + "-" + regc;
            } else if (operator != null) {
                cs = operator.trim().toUpperCase();
            } else if (model == null) {
                cs = callsign;
            }
        } else {
            cs = callsign;
        }
        return new String[]{callsign, cs};
    }

    public static String resolveUnofficialRange(int icao, String idc) {
        // The range check is inclusive at both ends, the same span as the Taiwan/ICAO special-use
        // entry in COUNTRY_BLOCKS.
        if (0x899000 <= icao && icao <= 0x8993FF) {
            // Taiwan(unofficial) or ICAO (special use).
            idc = "n";
        }
        return idc;
    }

    /**
     * When the record has a "COT" value, the category passed in is returned untouched. Otherwise a
     * non-empty "TYPE" decides: "fixed wing" becomes "1", "uas" becomes "14" and "helicopter"
     * becomes "7". Any other type is returned upper-cased in place of the category, and
     * mapCategory only recognises it if it equals one of its codes.
     */
    public static String categoryFromType(String category, Map<String, String> knownCraftRecord) {
        String cot = knownCraftRecord.get("COT");
        if (cot == null) {
            String type = knownCraftRecord.get("TYPE");
            if (!TextUtils.isEmpty(type)) {
                String upperType = type.trim().toUpperCase();
                switch (upperType) {
                    case "FIXED WING":
                        category = "1";
                        break;
                    case "UAS":
                        return "14";
                    case "HELICOPTER":
                        return "7";
                    default:
                        return upperType;
                }
            }
        }
        return category;
    }

    /**
     * A "COT" value from the record is returned as it is and skips all address and category logic.
     * knownCraftRecord must not be null.
     */
    public static String getCotType(String hexId, String category, String surfaceType, Map<String, String> knownCraftRecord) {
        String cotType = knownCraftRecord.get("COT");
        if (cotType != null) {
            return cotType;
        }
        return toCotType(hexId, category, surfaceType);
    }

    /**
     * Only the first matching prefix matters, since any match gives "n".
     */
    public static String resolveAirlinePrefix(String surfaceType, String idc) {
        if (surfaceType != null) {
            for (String pfx : AIRLINE_PREFIXES) {
                if (surfaceType.startsWith(pfx)) {
                    idc = "n";
                    break;
                }
            }
        }
        return idc;
    }

    /**
     * Tests every key that contains "-MIL". On a match it returns "f" and "M"; otherwise it
     * returns the inputs unchanged.
     */
    public static String[] applyMilitaryOverride(int icao, String idc, String cot_vehicle) {
        if (isAddressInRegion(icao, "MIL")) {
            idc = "f";
            cot_vehicle = "M";
        }
        return new String[]{idc, cot_vehicle};
    }

    public static boolean isSurfaceVehicle(String surfaceType, String cot_vehicle) {
        // The length check rejects a bare "C6", so at least one more character must follow.
        if (surfaceType != null
                && surfaceType.length() >= 3
                && surfaceType.startsWith("C6")
                && cot_vehicle != null
                && cot_vehicle.equals("M")) {
            return true;
        }
        return false;
    }

    /**
     * Linear first-match search over COUNTRY_BLOCKS. It returns null when no block contains the
     * address.
     */
    public static String findCountryName(int icao) {
        for (CountryAddressRange rge : COUNTRY_BLOCKS) {
            if (rge.rangeStart <= icao && rge.rangeEnd >= icao) {
                return rge.countryName;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call. Its order follows HashMap iteration, which is unspecified,
     * so callers must not depend on it.
     */
    public static List<String> getCivilRegions() {
        return ADDRESS_BLOCKS_BY_REGION.keySet().stream()
                .filter(key -> key.contains("-CIV"))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the same inclusive bounds as isAddressInRegion with "CIV".
     */
    public static boolean isCivilAddress(int icao) {
        for (String key : getCivilRegions()) {
            AddressRange range = ADDRESS_BLOCKS_BY_REGION.get(key);
            if (range != null) {
                if (range.rangeStart <= icao && icao <= range.rangeEnd) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An input of 0 feet, or of Aircraft.UNKNOWN, returns Aircraft.UNKNOWN rather than metres.
     */
    public static double toMeters(double feet) {
        if (feet != 0 && feet != Aircraft.UNKNOWN) {
            return SpanUtilities.convert(feet, Span.FOOT, Span.METER);
        }
        return Aircraft.UNKNOWN;
    }

    /**
     * 0 knots, or Aircraft.UNKNOWN, returns Aircraft.UNKNOWN rather than a speed. Other inputs
     * are multiplied by the conversion factor, for example 100 kt gives about 51.44 m/s.
     */
    public static double knotsToMetersPerSecond(double kt) {
        if (kt != 0 && kt != Aircraft.UNKNOWN) {
            return kt * 0.514444f;
        }
        return Aircraft.UNKNOWN;
    }

    /**
     * Matches "-<region>" as a case-sensitive substring, so "MIL" gives the US, CAN, NZ, AUS and
     * UK military keys.
     */
    public static List<String> getRegionsFor(String region) {
        return ADDRESS_BLOCKS_BY_REGION.keySet().stream()
                .filter(key -> key.contains("-" + region))
                .collect(Collectors.toList());
    }

    /**
     * Returns true as soon as any block whose key matches the region contains the address, with
     * both bounds inclusive.
     */
    public static boolean isAddressInRegion(int icao, String region) {
        List<String> keys = getRegionsFor(region);
        for (String key : keys) {
            AddressRange range = ADDRESS_BLOCKS_BY_REGION.get(key);
            if (range != null) {
                if (range.rangeStart <= icao && icao <= range.rangeEnd) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result has no zero padding, so 0x00A1B2 gives "A1B2", and the letters are upper-case.
     */
    public static String toHex(int icao) {
        return Integer.toHexString(icao).toUpperCase();
    }
}
