; No road reaches l4, where robot r2 stands, so c1 cannot get there.
(define (problem dwr-unreachable)
  (:domain dwr)
  (:objects r1 r2 - robot l1 l2 l4 - location c1 - container)
  (:init
    (adjacent l1 l2) (adjacent l2 l1)
    (at r1 l1) (occupied l1) (unloaded r1)
    (at r2 l4) (occupied l4) (unloaded r2)
    (in c1 l1))
  (:goal (in c1 l4)))
