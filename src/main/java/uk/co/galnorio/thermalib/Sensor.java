/*
 * Defines the sensor contract: readings and their units, low and high alarms, trim values and
 * enable state, plus the types that classify a sensor. Each Type has a label, a default Range and
 * a GenericType. GenericType maps a kind of measurement to its base unit. Range.rangeInUnits turns
 * bounds into whole numbers in another unit. State and LimitTrimUnit display as descriptive text
 * through toString.
 */
package uk.co.galnorio.thermalib;

public interface Sensor {
    /**
     * This is below every Type range's low bound, the lowest of which is -273, so it cannot match
     * a reading that lies within a default range.
     */
    float NO_VALUE               = -9999.0f;

    //
    // Accessor Methods
    //

    Device       getDevice();
    int          getIndex();
    Type         getType();
    State        getState();
    String       getName();
    boolean      setName(String name);
    boolean      isEnabled();
    void         setEnabled(boolean enabled);
    float        getReading();
    String       getReadingAsDisplayed();
    long         getReadingTimestamp();
    Device.Unit  getReadingUnit();
    Device.Unit  getDisplayUnit();
    float        inCurrentUnits(float value);
    float        getLowAlarm();
    void         setLowAlarm(float value);
    void         disableLowAlarm();
    float        getHighAlarm();
    void         setHighAlarm(float value);
    void         disableHighAlarm();
    Range        getRange();
    boolean      isLowAlarmEnabled();
    boolean      isHighAlarmEnabled();
    boolean      isLowAlarmSignalled();
    boolean      isHighAlarmSignalled();
    boolean      isLowAlarmBreached();
    boolean      isHighAlarmBreached();
    boolean      isFault();
    GenericType  getGenericType();
    LimitTrimUnit getLimitTrimUnit();
    float        getTrimValue();
    void         setTrimValue(float value);
    void         getTrimSetDate(Device.DateStamp dateStamp);
    void         setTrimSetDate(Device.DateStamp dateStamp);

    /**
     * toString returns the description, so LOW_BATTERY prints as "low battery" and not as the
     * constant's name.
     */
    enum State {
        DISCONNECTED("disconnected"),
        CONNECTING("connecting"),
        OK("ok"),
        LOW_BATTERY("low battery"),
        FAULT("fault"),
        DISABLED("disabled"),
        ;

        private String description;

        State(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }

    /**
     * Range bounds are in the unit of the constant's GenericType: Celsius for temperature types
     * and relative humidity for INPUT_TYPE_HUMIDITY.
     */
    enum Type {
        INPUT_TYPE_UNKNOWN("(Unknown type)", -273,  500,  GenericType.UNKNOWN),
        INPUT_TYPE_K_THERMOCOUPLE("Detachable type-K Thermocouple", -200,  1372,  GenericType.TEMPERATURE),
        INPUT_TYPE_K_THERMOCOUPLE_FIXED("Fixed type-K Thermocouple", -50,  300,  GenericType.TEMPERATURE),
        INPUT_TYPE_INFRARED_TYPE_1("Infrared (Type 1)", -50,  350,  GenericType.TEMPERATURE),
        INPUT_TYPE_SIMULATED("Simulated", -200,  1372,  GenericType.TEMPERATURE),
        INPUT_TYPE_INTERNAL_THERMISTOR("Internal Thermistor", 0,  50,  GenericType.TEMPERATURE),
        INPUT_TYPE_EXTERNAL_THERMISTOR("External Thermistor", -40,  125,  GenericType.TEMPERATURE),
        INPUT_TYPE_T_THERMOCOUPLE("T Thermocouple", -100,  400,  GenericType.TEMPERATURE),
        INPUT_TYPE_HUMIDITY_TEMPERATURE("Humidity Temperature", -20,  85,  GenericType.TEMPERATURE),
        INPUT_TYPE_HUMIDITY("Humidity", 0,  100,  GenericType.HUMIDITY),
        /**
         * Its label is the same as INPUT_TYPE_EXTERNAL_THERMISTOR's, so toString cannot tell the
         * two apart; use name() or compare the constants to distinguish them.
         */
        INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR("External Thermistor", -40,  125,  GenericType.TEMPERATURE),
        ;

        private String label;
        private Range range;
        private GenericType genericType;

        Type(String label, float from, float to, GenericType genericType) {
            this.label = label;
            // Each constant builds one Range, and getRange returns that same object. Its fields
            // are public and can be changed, so a write through getRange is seen by every later
            // caller.
            this.range = new Range(from, to);
            this.genericType = genericType;
        }

        public GenericType getGenericType() {
            return genericType;
        }

        public Range     getRange() {return range;}
        public String    toString() {
            return label;
        }
    }

    class Range {

        //
        // Constructors & Finalizers
        //

        public Range(float low, float high) {
            this.low  = low;
            this.high = high;
        }

        //
        // Public Methods
        //

        public Range rangeInUnits(Device.Unit unit) {
            // The low bound is rounded up and the high bound rounded down, so the whole-number
            // range never goes past the converted one. For example, -58.4 and 2501.6 become -58
            // and 2501.
            return new Range(
                    (float)Math.ceil(Util.normalizeTemperature(low, unit)),
                    (float)Math.floor(Util.normalizeTemperature(high, unit))
            );
        }

        //
        // Fields
        //

        public float low;
        public float high;
    }

    /**
     * ACIDITY maps to pH, but none of the Type constants use it.
     */
    enum GenericType {
        UNKNOWN(  Device.Unit.UNKNOWN),
        TEMPERATURE(Device.Unit.CELSIUS),
        HUMIDITY( Device.Unit.RELATIVEHUMIDITY),
        ACIDITY( Device.Unit.PH),
        ;
        Device.Unit unit;
        GenericType(Device.Unit unit) {
            this.unit = unit;
        }

        public Device.Unit getUnit() {
            return unit;
        }
    }

    enum LimitTrimUnit {
        LIMIT_TRIM_UNIT_UNKNOWN("(Unknown unit)"),
        LIMIT_TRIM_UNIT_DEG_CELSIUS("\u00b0C"),
        LIMIT_TRIM_UNIT_DEG_FARENHEIT("\u00b0F"),
        LIMIT_TRIM_UNIT_PERCENT_RELATIVE_HUMIDITY("% relative humidity"),
        LIMIT_TRIM_UNIT_PH("(pH)"),
        ;
        private String description;
        LimitTrimUnit(String description) {
            this.description =  description;
        }
        public String toString() {
            return description;
        }
    }
}
