/*
 * Stand-in for DatePicker's DPMode (cn.aigestudio.datepicker.cons), a date picker library that is
 * not served by any registry: the pick mode; SINGLE reports each tapped day on its own.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
