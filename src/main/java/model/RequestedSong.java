package model;

public class RequestedSong {
}
