package entity;

public class IconMenuItem {
}
