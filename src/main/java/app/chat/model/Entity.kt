package app.chat.model

/** A record that one of the local stores (EntityStore) writes. */
interface Entity
