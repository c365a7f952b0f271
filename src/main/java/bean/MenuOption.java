package bean;

public class MenuOption {
}
