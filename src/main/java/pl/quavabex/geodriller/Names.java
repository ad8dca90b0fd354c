/*
 * Lookup tables that give each ModelNames kind three string names: one for checking whether that
 * model's data is synchronized, one for synchronizing it, and one for getting it. The static block
 * fills all three maps for five kinds. Each set follows the pattern is_<plural>_synchronized,
 * synchronize_<plural>, get_<plural>. Callers look up by enum constant; a kind that was never
 * filled in returns null from get.
 */
package pl.quavabex.geodriller;

import java.util.EnumMap;

import pl.quavabex.geodriller.enums.ModelNames;

public class Names {
	/**
	 * The references are final but the maps can still be modified. EnumMap iterates its keys in
	 * enum declaration order.
	 */
	public static final EnumMap<ModelNames,String> METHOD_IS_SYNCHRONIZED_NAMES = new EnumMap<ModelNames, String>(ModelNames.class);
	public static final EnumMap<ModelNames,String> METHOD_SYNCHRONIZED_NAMES = new EnumMap<ModelNames, String>(ModelNames.class);
	public static final EnumMap<ModelNames,String> METHOD_GET_NAMES = new EnumMap<ModelNames, String>(ModelNames.class);

	static{
        //NAZWY METOD - ROZPOZNAJ
    	METHOD_IS_SYNCHRONIZED_NAMES.put(ModelNames.GROUND, "is_grounds_synchronized");
        METHOD_SYNCHRONIZED_NAMES.put(ModelNames.GROUND, "synchronize_grounds");
    	METHOD_GET_NAMES.put(ModelNames.GROUND, "get_grounds");
    	
    	METHOD_IS_SYNCHRONIZED_NAMES.put(ModelNames.HUMIDITY, "is_humidities_synchronized");
        METHOD_SYNCHRONIZED_NAMES.put(ModelNames.HUMIDITY, "synchronize_humidities");
    	METHOD_GET_NAMES.put(ModelNames.HUMIDITY, "get_humidities");

    	METHOD_IS_SYNCHRONIZED_NAMES.put(ModelNames.CONCENTRATION, "is_concentrations_synchronized");
        METHOD_SYNCHRONIZED_NAMES.put(ModelNames.CONCENTRATION, "synchronize_concentrations");
    	METHOD_GET_NAMES.put(ModelNames.CONCENTRATION, "get_concentrations");
    	
    	METHOD_IS_SYNCHRONIZED_NAMES.put(ModelNames.MAIN_COLOR, "is_main_colors_synchronized");
        METHOD_SYNCHRONIZED_NAMES.put(ModelNames.MAIN_COLOR, "synchronize_main_colors");
    	METHOD_GET_NAMES.put(ModelNames.MAIN_COLOR, "get_main_colors");

    	METHOD_IS_SYNCHRONIZED_NAMES.put(ModelNames.SECONDARY_COLOR, "is_secondary_colors_synchronized");
        METHOD_SYNCHRONIZED_NAMES.put(ModelNames.SECONDARY_COLOR, "synchronize_secondary_colors");
    	METHOD_GET_NAMES.put(ModelNames.SECONDARY_COLOR, "get_secondary_colors");

	}    
}
