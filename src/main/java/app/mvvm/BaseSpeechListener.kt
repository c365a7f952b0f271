package app.mvvm

/** The common type of the events a live room's view models send to its screen (room, payment, speech). */
interface BaseSpeechListener
