package model;

public class TuningItem {
}
