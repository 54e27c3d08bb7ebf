; Dock workers: robots carry containers between locations joined by roads.
; A location holds at most one robot.
(define (domain dwr)
  (:requirements :strips :typing :negative-preconditions)
  (:types robot location container)
  (:predicates
    (adjacent ?from - location ?to - location)
    (at ?r - robot ?l - location)
    (occupied ?l - location)
    (unloaded ?r - robot)
    (loaded ?r - robot ?c - container)
    (in ?c - container ?l - location))
  (:action move
    :parameters (?r - robot ?from ?to - location)
    :precondition (and (adjacent ?from ?to) (at ?r ?from) (not (occupied ?to)))
    :effect (and (at ?r ?to) (occupied ?to) (not (at ?r ?from)) (not (occupied ?from))))
  (:action load
    :parameters (?r - robot ?c - container ?l - location)
    :precondition (and (at ?r ?l) (in ?c ?l) (unloaded ?r))
    :effect (and (loaded ?r ?c) (not (in ?c ?l)) (not (unloaded ?r))))
  (:action unload
    :parameters (?r - robot ?c - container ?l - location)
    :precondition (and (at ?r ?l) (loaded ?r ?c))
    :effect (and (unloaded ?r) (in ?c ?l) (not (loaded ?r ?c)))))
