package entity;

public class MergeRecord {
}
